/*
 * Chains a block engine in CBC mode. setCipher must come first, since it fixes blockSize; init
 * then keys the engine, chooses the IV and copies it into the register. encrypt and decrypt carry
 * the register across calls, so a long message may be fed in block-aligned pieces. The IV is read
 * back through getIV and restored with reset. CfbMode and OfbMode inherit the cipher, register, IV
 * and keying and replace only the data path.
 */
package com.ibm.crypto.fips.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher block chaining: each plaintext block is XORed with the previous
 * ciphertext block, the first with the IV, before it is encrypted. Its
 * register, IV and key handling serve the feedback modes built on it too.
 */
class CbcMode extends BlockCipher implements FeedbackCipher {

    /**
     * The wrapped engine, always called one block at a time.
     */
    BlockCipher cipher;
    /**
     * The chaining value: the IV after reset, then the last ciphertext block.
     */
    byte[] register;
    /**
     * Stays -1 until setCipher succeeds, and every later method relies on it.
     */
    int blockSize = -1;
    private byte[] iv;

    void setCipher(BlockCipher cipher) throws NoSuchAlgorithmException {
        // The block size is stored as part of the check, so it is set whenever a cipher is
        // accepted.
        if (cipher == null || (blockSize = cipher.getBlockSize()) <= 0) {
            throw new NoSuchAlgorithmException("no block cipher for the mode");
        }
        this.cipher = cipher;
    }

    int getBlockSize() {
        return blockSize;
    }

    public byte[] getIV() {
        return iv == null ? null : iv.clone();
    }

    /** Starts from a random IV. */
    void init(Key key) throws InvalidKeyException {
        cipher.init(key);
        // A fresh random IV on every keying; a caller that decrypts later must read it through
        // getIV.
        iv = new byte[blockSize];
        new SecureRandom().nextBytes(iv);
        reset();
    }

    void init(Key key, AlgorithmParameterSpec spec)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The IV length must equal the block size, for example 16 bytes over AES; any other
        // length, or another kind of spec, is rejected before the engine is keyed.
        if (!(spec instanceof IvParameterSpec) || ((IvParameterSpec) spec).getIV().length != blockSize) {
            throw new InvalidAlgorithmParameterException("an IvParameterSpec of " + blockSize + " bytes is needed");
        }
        cipher.init(key);
        // IvParameterSpec.getIV returns a copy, so later changes to the caller's spec do not reach
        // this mode.
        iv = ((IvParameterSpec) spec).getIV();
        reset();
    }

    public void reset() {
        // Works on a copy so that chaining never alters the stored IV, and reset can rewind to it
        // any number of times.
        register = iv.clone();
    }

    void encrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException {
        // inputLen is taken as a whole number of blocks; each pass consumes exactly blockSize
        // bytes.
        for (int end = inputOffset + inputLen; inputOffset < end; inputOffset += blockSize) {
            for (int i = 0; i < blockSize; i++) {
                // The register already holds the previous ciphertext (or the IV), so XORing the
                // plaintext into it in place forms the engine's input without a temporary array.
                register[i] ^= input[inputOffset + i];
            }
            cipher.encrypt(register, 0, blockSize, output, outputOffset);
            // The ciphertext just written becomes the next block's chaining value. Encrypting in
            // place is possible because each input block is read before its output is written.
            System.arraycopy(output, outputOffset, register, 0, blockSize);
            outputOffset += blockSize;
        }
    }

    void decrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException {
        byte[] block = new byte[blockSize];
        for (int end = inputOffset + inputLen; inputOffset < end; inputOffset += blockSize) {
            // kept aside: the output may overwrite the input
            System.arraycopy(input, inputOffset, block, 0, blockSize);
            cipher.decrypt(block, 0, blockSize, output, outputOffset);
            for (int i = 0; i < blockSize; i++) {
                // The engine's output is D(C), and XOR with the previous ciphertext (held in
                // register) gives the plaintext.
                output[outputOffset + i] ^= register[i];
            }
            // The saved copy of this ciphertext block is used, since output may already have
            // replaced it in the input buffer.
            System.arraycopy(block, 0, register, 0, blockSize);
            outputOffset += blockSize;
        }
    }
}
