/*
 * Runs CFB over the inherited register: each unit's keystream is the engine's encryption of the
 * whole register, and the register then shifts left by the unit size. feedback picks the bytes
 * shifted in, and OfbMode overrides only that. encrypt and decrypt differ only in that choice,
 * because both XOR with the same keystream.
 */
package com.ibm.crypto.fips.provider;

import javax.crypto.IllegalBlockSizeException;

/**
 * Cipher feedback with a unit of 1 to 16 bytes: each unit is XORed with the
 * encrypted register, and the ciphertext unit is shifted into the register.
 * Any length is taken: the last unit may be partial.
 */
class CfbMode extends CbcMode {

    /**
     * The unit size in bytes; blockSize, set by setCipher, must be at least this large.
     */
    private final int unitBytes;

    CfbMode(int unitBytes) {
        this.unitBytes = unitBytes;
    }

    void encrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException {
        crypt(input, inputOffset, inputLen, output, outputOffset, false);
    }

    void decrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException {
        crypt(input, inputOffset, inputLen, output, outputOffset, true);
    }

    /** The byte shifted into the register for one byte of input and output. */
    byte feedback(byte in, byte out, byte stream, boolean decrypting) {
        // CFB always feeds back the ciphertext: the input byte when decrypting, the output byte
        // when encrypting.
        return decrypting ? in : out;
    }

    private void crypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset,
        boolean decrypting) throws IllegalBlockSizeException {
        byte[] stream = new byte[blockSize];
        // A length that is not a multiple of the unit ends with a short unit. For example, with
        // unitBytes 8 and inputLen 20 the units are 8, 8 and 4 bytes.
        for (int done = 0; done < inputLen; done += unitBytes) {
            int n = Math.min(unitBytes, inputLen - done);
            // The engine is always run in encryption direction, even when decrypting.
            cipher.encrypt(register, 0, blockSize, stream, 0);
            // Shifts the register left by n bytes. The keystream is already in stream, so the
            // freed tail can take the feedback bytes; a short last unit shifts by only its own
            // length.
            System.arraycopy(register, n, register, 0, blockSize - n);
            for (int i = 0; i < n; i++) {
                // Each input byte is read before its output byte is written, so input and output
                // may be the same array.
                byte in = input[inputOffset + done + i];
                byte out = (byte) (in ^ stream[i]);
                register[blockSize - n + i] = feedback(in, out, stream[i], decrypting);
                output[outputOffset + done + i] = out;
            }
        }
    }
}
