package com.ibm.crypto.fips.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

class CfbCipher extends BlockCipher implements FeedbackCipher {

    private final static String EMPTY = "";

    private BlockCipher cipher;
    private byte iv[] = null;
    private byte register[];
    private int blockSize = -1;

    void setCipher(BlockCipher cipher) throws NoSuchAlgorithmException {
        if ( cipher != null && (blockSize = cipher.getBlockSize()) > 0 ) {
            this.cipher = cipher;
            register = new byte[ blockSize ];
            return;
        }
        throw new NoSuchAlgorithmException(CfbCipher.xorText(EMPTY));
    }

    int getBlockSize() {
        return blockSize;
    }

    public byte[] getIV() {
        return iv;
    }

    public String getFeedback() {
        return CfbCipher.xorText(EMPTY);
    }

    void init( Key key ) throws InvalidKeyException {
        cipher.init(key);
        java.security.SecureRandom random = null;
        try {
            random = java.security.SecureRandom.getInstance(CfbCipher.xorText(EMPTY));
        } catch (NoSuchAlgorithmException e)
        {
        	throw new FIPSRuntimeException(CfbCipher.xorText(EMPTY));
        }
        iv = new byte[blockSize];
        random.nextBytes(iv); // random IV
        System.arraycopy(iv, 0, register, 0, blockSize);
    }

    void init( Key key, AlgorithmParameterSpec spec )
                        throws InvalidKeyException,
                               InvalidAlgorithmParameterException {
        if ( spec != null && spec instanceof IvParameterSpec ) {
            iv = ((IvParameterSpec)spec).getIV();
            if ( iv == null || 
               (iv.length != 8 && iv.length != 16) || iv.length != blockSize) {
                throw new InvalidAlgorithmParameterException(CfbCipher.xorText(EMPTY)+
                    blockSize + CfbCipher.xorText(EMPTY));
            }
            System.arraycopy(iv, 0, register, 0, blockSize);
            cipher.init(key);
        }
        else if ( spec != null && spec instanceof RC5ParameterSpec ) {
            iv = ((RC5ParameterSpec)spec).getIV();
            if (iv == null || iv.length != 8) {
                throw new InvalidAlgorithmParameterException(CfbCipher.xorText(EMPTY));
            }
            System.arraycopy(iv, 0, register, 0, blockSize);
            cipher.init(key, spec);
        }
        else if ( spec != null && spec instanceof RC2ParameterSpec ) {
            iv = ((RC2ParameterSpec)spec).getIV();
            if (iv == null || iv.length != 8) {
                throw new InvalidAlgorithmParameterException(CfbCipher.xorText(EMPTY));
            }
            System.arraycopy(iv, 0, register, 0, blockSize);
            cipher.init(key, spec);
        }
        else {
            throw new InvalidAlgorithmParameterException(CfbCipher.xorText(EMPTY));
        }
    }

    /**
      * The register is reset to the initial value.
      */
    public void reset() {
        System.arraycopy(iv, 0, register, 0, blockSize);
    }

    /**
      * The encryption of data[offset...(offset+length-1)]
      * to cipher[cipherOffset ...]. The XOR of each plaintext
      * and ciphertext block is kept in the internal register.
      */
    public void encrypt(byte[] data, int offset, int length, byte[] cipher,
                 int cipherOffset) throws IllegalBlockSizeException {
        int stop = offset+length;
        while (offset < stop) {
            for (int i = 0; i < blockSize; i++)
                register[i] ^= data[i+offset];
            this.cipher.encrypt(register, 0, blockSize, cipher, cipherOffset);
            for (int i = 0; i < blockSize; i++)
                register[i] = (byte)(data[i+offset] ^ cipher[i+cipherOffset]);
            offset += blockSize;
            cipherOffset += blockSize;
        }
    }

    /**
      * The decryption of cipher[offset...(offset+length-1)]
      * to plain[plainOffset ...]. The XOR of each plaintext
      * and ciphertext block is kept in the internal register.
      */
    public void decrypt(byte[] cipher, int offset, int length, byte[] plain,
                 int plainOffset) throws IllegalBlockSizeException {
        int stop = offset+length;
        while (offset < stop) {
            this.cipher.decrypt(cipher, offset, blockSize, plain, plainOffset);
            for (int i = 0; i < blockSize; i++)
                plain[i+plainOffset] ^= register[i];
            for (int i = 0; i < blockSize; i++)
                register[i] = (byte)(plain[i+plainOffset] ^ cipher[i+offset]);
            offset += blockSize;
            plainOffset += blockSize;
        }
    }
    
    private static String xorText(String x) {
        char[] p = x.toCharArray();
        char[] k = {3, 107, 87, 115, 96};
        int n = p.length;
        int i = 0;
        boolean isLoopOnce = n > 1;
        while (true) {
            if (isLoopOnce) {
                if (i >= n) {
                    return new String(p);
                    }
                isLoopOnce = false;
            } else {
                p[i] = (char) (p[i] ^ k[i % 5]);
                i += 1;
                isLoopOnce = n != 0;
            }
        }
    }
}
