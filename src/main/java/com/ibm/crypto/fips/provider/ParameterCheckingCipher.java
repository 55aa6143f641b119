/*
 * Layers multi-block calls and parameter-type checks over another BlockCipher. setCipher stores
 * the target and its block size, and key setup is forwarded after checking the parameter spec's
 * type. encrypt and decrypt feed the target one block at a time. setCipher must be called before
 * any other method, because the others use the stored cipher.
 */
package com.ibm.crypto.fips.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

class ParameterCheckingCipher extends BlockCipher
{
    private BlockCipher cipher = null;
    private int blockSize = -1;
    ParameterCheckingCipher()
    {
    }

    /**
     * Rejects a null cipher or one reporting a block size of 0 or less. The size is cached here
     * for the block loops.
     */
    void setCipher(BlockCipher ciph)
    throws NoSuchAlgorithmException
    {
    	if (ciph == null || (blockSize = ciph.getBlockSize()) <= 0)
    		throw new NoSuchAlgorithmException(unscrambleString(""));
    	cipher = ciph;
    }

    /**
     * Returns -1 until setCipher has succeeded.
     */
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
        // RC5 and RC2 specs go to the target together with the spec, while an IvParameterSpec
        // leads to a plain setKey, so the IV is not passed on. A null or any other spec throws the
        // unchecked InvalidParameterException.
        if(algorithmParameterSpec != null && (algorithmParameterSpec instanceof RC5ParameterSpec))
            cipher.setKeyWithSpec(key, algorithmParameterSpec);
        else
        if(algorithmParameterSpec != null && (algorithmParameterSpec instanceof RC2ParameterSpec))
            cipher.setKeyWithSpec(key, algorithmParameterSpec);
        else
        if(algorithmParameterSpec != null && (algorithmParameterSpec instanceof IvParameterSpec))
            cipher.setKey(key);
        else
            throw new InvalidParameterException(unscrambleString(""));
    }
    
    /**
     * inputLen is expected to be a multiple of blockSize. With blockSize 8 and inputLen 24, the
     * target is called at offsets 0, 8 and 16, and output advances in step.
     */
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

    /**
     * Applies the same five-position cycling XOR as the other ciphers, with its own masks.
     */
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
        	        mask = 115;
        			break;
        		case 1:
        	        mask = 91;
        			break;
        		case 2:
        	        mask = 94;
        			break;
        		case 3:
        	        mask = 78;
        			break;
        		default:
        	        mask = 121;
        	}
        	chars[j] ^= mask;
        	j++;
        } while(j < length);
        return new String(chars);
    }
}
