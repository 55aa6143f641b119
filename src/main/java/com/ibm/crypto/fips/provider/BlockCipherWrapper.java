package com.ibm.crypto.fips.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;

class BlockCipherWrapper extends BlockCipher
{
	private BlockCipher cipher = null;
	private int blockSize = -1;
    BlockCipherWrapper()
    {
    }

    void setCipher(BlockCipher ciph)
    throws NoSuchAlgorithmException
    {
    	if (ciph == null || (blockSize = ciph.getBlockSize()) <= 0)
    		throw new NoSuchAlgorithmException(unscrambleString("\u00081_\u001cJ)=\u0014^E/.\u0017\u001bTf*\u0010^Q4?\u000f"));
    	cipher = ciph;
    }

    int getBlockSize()
    {
        if(cipher == null)
            return -1;
        else
            return cipher.getBlockSize();
    }

    void setKey(Key key)
    throws InvalidKeyException
    {
        cipher.setKey(key);
    }

    void setKeyWithSpec(Key key, AlgorithmParameterSpec algorithmParameterSpec)
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        setKey(key);
    }
    
    void encrypt(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset) throws IllegalBlockSizeException
    {
    	int end = inputOffset + inputLen;
    	while (inputOffset < end)
    	{
    		cipher.encrypt(input, inputOffset, blockSize, output, outputOffset);
    		inputOffset+=blockSize;
    		outputOffset+=blockSize;
    	}
    }

    void decrypt(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
    throws IllegalBlockSizeException
    {
    	int end = inputOffset + inputLen;
    	while (inputOffset < end)
    	{
    		cipher.decrypt(input, inputOffset, blockSize, output, outputOffset);
    		inputOffset+=blockSize;
    		outputOffset+=blockSize;
    	}
    }

    private static String unscrambleString(String value) {
        char chars[] = value.toCharArray();
        int length = chars.length;
        int j = 0;
        do
        {
        	short mask = 0;
        	switch(j % 5)
        	{
        		case 0:
        	        mask = 70;
        			break;
        		case 1:
        	        mask = 94;
        			break;
        		case 2:
        	        mask = 127;
        			break;
        		case 3:
        	        mask = 126;
        			break;
        		default:
        	        mask = 38;
        	}
        	chars[j] ^= mask;
        	j++;
        } while(j < length);
        return new String(chars);
    }
}
