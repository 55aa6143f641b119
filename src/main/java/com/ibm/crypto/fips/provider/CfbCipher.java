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
        throw new NoSuchAlgorithmException(CfbCipher.xorText("M\u0004w\u0011\u000cl\u0008<S\u0003j\u001b?\u0016\u0012#\r8\u0001@w\u00032S0@)\u0014S\rl\u000f2"));
    }

    int getBlockSize() {
        return blockSize;
    }

    public byte[] getIV() {
        return iv;
    }

    public String getFeedback() {
        return CfbCipher.xorText("S(\u00150");
    }

    void init( Key key ) throws InvalidKeyException {
        cipher.init(key);
        java.security.SecureRandom random = null;
        try {
            random = java.security.SecureRandom.getInstance(CfbCipher.xorText("P#\u0016B0Q%\u0010"));
        } catch (NoSuchAlgorithmException e)
        {
        	throw new FIPSRuntimeException(CfbCipher.xorText("W\u00032S3K*f#2M,w\u0001\u0001m\u000f8\u001e@m\u001e:\u0011\u0005qK0\u0016\u000ef\u00196\u0007\u000fqK>\u0000@m\u0004#S\u0001u\n>\u001f\u0001a\u00072"));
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
                throw new InvalidAlgorithmParameterException(CfbCipher.xorText("W\u00032S)UK:\u0006\u0013wK5\u0016@")+
                    blockSize + CfbCipher.xorText("#\u0009.\u0007\u0005pK;\u001c\u000ed"));
            }
            System.arraycopy(iv, 0, register, 0, blockSize);
            cipher.init(key);
        }
        else if ( spec != null && spec instanceof RC5ParameterSpec ) {
            iv = ((RC5ParameterSpec)spec).getIV();
            if (iv == null || iv.length != 8) {
                throw new InvalidAlgorithmParameterException(CfbCipher.xorText("Q(bS\u0010b\u00196\u001e\u0005w\u000e%\u0000@m\u000e2\u0017@b\u0005wKMa\u0012#\u0016@J="));
            }
            System.arraycopy(iv, 0, register, 0, blockSize);
            cipher.init(key, spec);
        }
        else if ( spec != null && spec instanceof RC2ParameterSpec ) {
            iv = ((RC2ParameterSpec)spec).getIV();
            if (iv == null || iv.length != 8) {
                throw new InvalidAlgorithmParameterException(CfbCipher.xorText("Q(eS\u0010b\u00196\u001e\u0005w\u000e%\u0000@m\u000e2\u0017@b\u0005wKMa\u0012#\u0016@J="));
            }
            System.arraycopy(iv, 0, register, 0, blockSize);
            cipher.init(key, spec);
        }
        else {
            throw new InvalidAlgorithmParameterException(CfbCipher.xorText("W\u00032S\u0010b\u00196\u001e\u0005w\u000e%\u0000@n\u001e$\u0007@a\u000ew\u0012\u000e#\"!#\u0001q\n:\u0016\u0014f\u0019\u0004\u0003\u0005`"));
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
