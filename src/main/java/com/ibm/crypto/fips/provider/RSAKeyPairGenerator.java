package com.ibm.crypto.fips.provider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class generates RSA key pairs.
 *
 */


public final class RSAKeyPairGenerator extends KeyPairGeneratorSpi
    implements AlgorithmStatus {

    private int keySize = 1024;

    java.security.SecureRandom random = null;



    public void initialize(AlgorithmParameterSpec params,
        java.security.SecureRandom random)
    throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException(decryptString("@e<\u000eMwO]^G{D]IC|S\u000fOR{Y\u0013\u000eRs]\u0018]\u0006|Y]^G`W\u0010KRwD]]VwU"));
    }


    public void initialize(int keysize, java.security.SecureRandom random) {
        if (keysize < 512)
            throw new InvalidParameterException(decryptString("F^\u0018\u000eMwO]]OhS]CSaB]LC2W\u0009\u000eJwW\u000eZ\u0006'\u0007O\u000eD{B\u000e"));
        if (keysize > 2048)
            throw new InvalidParameterException(decryptString("F^\u0018\u000eMwO]]OhS]CSaB]LC2W\u0009\u000eK}E\u0009\u000e\u0014\"\u0002E\u000eD{B\u000e"));
        if (keysize % 8 != 0)
            throw new InvalidParameterException(decryptString("F^\u0018\u000eMwO]]OhS]CSaB]LC2W]CS~B\u0014^Jw\u0016\u0012H\u0006*\u0016\u001fGRa"));
        keySize = keysize;
        this.random = random;
    }



    public void initialize(int keysize) {
        if (keysize < 512)
            throw new InvalidParameterException(decryptString("F^\u0018\u000eMwO]]OhS]CSaB]LC2W\u0009\u000eJwW\u000eZ\u0006'\u0007O\u000eD{B\u000e"));
        if (keysize > 2048)
            throw new InvalidParameterException(decryptString("F^\u0018\u000eMwO]]OhS]CSaB]LC2W\u0009\u000eK}E\u0009\u000e\u0014\"\u0002E\u000eD{B\u000e"));
        if (keysize % 8 != 0)
            throw new InvalidParameterException(decryptString("F^\u0018\u000eMwO]]OhS]CSaB]LC2W]CS~B\u0014^Jw\u0016\u0012H\u0006*\u0016\u001fGRa"));
        keySize = keysize;
        try {
            random = java.security.SecureRandom.getInstance
                     (decryptString("A~<\u001fv@x:"));
        } catch (NoSuchAlgorithmException e) {
            throw new FIPSRuntimeException(decryptString("F^\u0018\u000euZwL~t\\q]\\G|R\u0012C\u0006|C\u0010LC`\u0016\u001aKHwD\u001cZI`\u0016\u0014]\u0006|Y\u0009\u000eGdW\u0014BGpZ\u0018"));
        }
    }


    /*
     * This routine returns whether the algorithm has a FIPS-approved
     * implementation or not.
     */
    public boolean isFipsApproved() {
        return true;
    }




    public KeyPair generateKeyPair() {
        KeyPair keyPair;
        if (! SelfTest.isFipsRunnable())
            throw new FIPSRuntimeException();
        keyPair = generateKeyPairImpl();
        if (! verifyKeyPair(keyPair)) {
            SelfTest.failure = new FIPSRuntimeException(decryptString("F^\u0018\u000eVs_\u000fYOaS]MI|E\u0014]RwX\u001eW\u0006fS\u000eZ\u0006}P]O\u0006uS\u0013KTsB\u0018J\u0006@e<\u000eMwO]^G{D]HG{Z\u0018J"));
            throw new FIPSRuntimeException(decryptString("F^\u0018\u000eVs_\u000fYOaS]MI|E\u0014]RwX\u001eW\u0006fS\u000eZ\u0006}P]O\u0006uS\u0013KTsB\u0018J\u0006@e<\u000eMwO]^G{D]HG{Z\u0018J"));
        }
        return keyPair;
    }



    protected KeyPair generateKeyPairImpl() {
        if (! SelfTest.isFipsRunnable())
            throw new FIPSRuntimeException();
        if (random == null) {
            try {
                random = java.security.SecureRandom.getInstance
                         (decryptString("A~<\u001fv@x:"));
            } catch (NoSuchAlgorithmException e) {
                throw new FIPSRuntimeException(decryptString("F^\u0018\u000euZwL~t\\q]\\G|R\u0012C\u0006|C\u0010LC`\u0016\u001aKHwD\u001cZI`\u0016\u0014]\u0006|Y\u0009\u000eGdW\u0014BGpZ\u0018"));   
            }
        }
        BigInteger e = null,p,q,n,d;
        e = new BigInteger(decryptString("$\u0003H\u001d\u0011"));
        do {
            p = new BigInteger(keySize/2, 10, random);
            q = new BigInteger(keySize/2, 10, random);
        } while (p.equals(q) || !e.gcd(p.subtract(BigInteger.ONE).multiply
            (q.subtract(BigInteger.ONE))).equals(BigInteger.ONE));
        n = p.multiply(q);
        d = e.modInverse(p.subtract(BigInteger.ONE).multiply
            (q.subtract(BigInteger.ONE)));
        try {
            RSAPublicKey pub = new RSAPublicKey(n,e);
            RSAPrivateCrtKey priv =
                new RSAPrivateCrtKey(n,d,e,p,q,
                    BigInteger.ZERO,BigInteger.ZERO,
                    BigInteger.ZERO);
            return new KeyPair(pub,priv);
        } catch (InvalidKeyException inve) {
            throw new ProviderException(inve.getMessage());
        }
    }



    private boolean verifyKeyPair(KeyPair keyPair) {
        byte[] testData = decryptString("BW\u0014\\Q{E\u0018\u000eE}X\u000eGUfS\u0013M_2B\u0018]R").getBytes();
        byte[] testSignature;
        PublicKey testPublicKey;
        PrivateKey testPrivateKey;
        try {
            testPublicKey = keyPair.getPublic();
        } catch (Exception e) {
            return false;
        }
        try {
            testPrivateKey = keyPair.getPrivate();
        } catch (Exception e) {
            return false;
        }
        try {
            SHA1withRSA sig = new SHA1withRSA();
            sig.initSign(testPrivateKey);
            sig.update(testData, 0, testData.length);
            testSignature = sig.sign();
            sig.initVerify(testPublicKey);
            sig.update(testData, 0, testData.length);
            if (sig.verify(testSignature)) {
                return true;
            } else {
                ((RSAPublicKey)testPublicKey).zeroize();
                ((RSAPrivateCrtKey)testPrivateKey).zeroize();
                return false;
            }
        } catch (Exception e) {
            ((RSAPublicKey)testPublicKey).zeroize();
            ((RSAPrivateCrtKey)testPrivateKey).zeroize();
        }
        return false;
    }


    /*
     * Descrambles a string by XORing each character with a repeating
     * five-value key.
     */
    private static String decryptString(String encryptedString) {
        char buffer[] = encryptedString.toCharArray();
        int i = 0;
        int key;
        do {
            switch (i % 5) {
                case 0: key = 18; break;
                case 1: key = 54; break;
                case 2: key = 125; break;
                case 3: key = 46; break;
                default: key = 38;
            }
            buffer[i] = (char)(buffer[i] ^ key);
            i++;
        } while (i < buffer.length);
        return new String(buffer);
    }
}
