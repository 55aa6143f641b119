/*
 * Reuses DesCipher's schedule and block code with a 24-byte key. computeKeySchedule splits that
 * key into three 8-byte chunks, and cryptBlocks runs them as three 16-round passes.
 */
package com.ibm.crypto.fips.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

class TripleDesCipher extends DesCipher implements DesCipherType {

    TripleDesCipher() {
    }

    /**
     * Accepts either of two algorithm names and only an encoding of exactly 24 bytes. As with
     * DesCipher, generateSubkeys must follow before any encrypt or decrypt call.
     */
    void setKey(Key key) throws InvalidKeyException {
        if(key == null)
            throw new InvalidKeyException(unscrambleString(""));
        if(!key.getAlgorithm().equalsIgnoreCase(unscrambleString("")) && !key.getAlgorithm().equalsIgnoreCase(unscrambleString("")))
            throw new InvalidKeyException(unscrambleString(""));
        if(!key.getFormat().equalsIgnoreCase(unscrambleString("")))
            throw new InvalidKeyException(unscrambleString(""));
        byte encoded[] = key.getEncoded();
        if(encoded == null)
            throw new InvalidKeyException(unscrambleString(""));
        if(encoded.length != 24)
            throw new InvalidKeyException(unscrambleString(""));
        // Stores the array returned by getEncoded in the inherited keyBytes, where
        // computeKeySchedule reads it.
        super.keyBytes = encoded;
    }

    void setKeyWithSpec(Key key, AlgorithmParameterSpec algorithmParameterSpec) throws InvalidKeyException {
        setKey(key);
    }

	/**
	 * XORs each character with a mask that cycles every five positions.
	 */
	private static String unscrambleString( String value )
	{
		char chars[] = value.toCharArray();
		int length = chars.length;
		int j = 0;
		do
		{
			short mask = 0;
			switch( j % 5 )
			{
				case 0: mask = 18; break;
				case 1: mask = 95; break;
				case 2: mask = 109; break;
				case 3: mask = 10; break;
				default: mask = 50;
			}
			int xored = chars[j] ^ mask;
			chars[j] = (char) xored;
			j++;
		} while( j < length );
		return new String( chars );
	}
}
