/*
 * Gives block engines and the modes wrapped around them one shape: a block size, keying, and
 * encrypt and decrypt calls that read inputLen bytes from input and write the result to output at
 * outputOffset. Because setKey and init(Key) each default to the other, a subclass must override
 * at least one of them, or keying recurses without end.
 */
package com.ibm.crypto.fips.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;

/**
 * The base of the block engines and of the modes built on them. An engine
 * takes its key in setKey, a mode in init; each one's default hands on to
 * the other.
 */
abstract class BlockCipher {

    abstract int getBlockSize();

    void setKey(Key key) throws InvalidKeyException {
        init(key);
    }

    /**
     * The default drops the spec and keys through setKey alone, so an engine that takes no
     * parameters can ignore them.
     */
    void setKeyWithSpec(Key key, AlgorithmParameterSpec spec)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        setKey(key);
    }

    void init(Key key) throws InvalidKeyException {
        setKey(key);
    }

    /**
     * Goes through setKeyWithSpec, so a class that overrides only setKey has the spec silently
     * ignored.
     */
    void init(Key key, AlgorithmParameterSpec spec)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        setKeyWithSpec(key, spec);
    }

    abstract void encrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException;

    abstract void decrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException;
}
