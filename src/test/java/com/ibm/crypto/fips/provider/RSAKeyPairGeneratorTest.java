/*
 * Checks the provider's RSA key pair generator: its defaults, and that its keys work with SunJCE.
 * Its PKCS#8 encoding carries CRT values that both our factory and SunRsaSign read as d mod (p-1),
 * d mod (q-1) and q^-1 mod p. It also checks that a seeded draw needing fresh primes still yields
 * e·d ≡ 1 mod φ, and which key sizes and parameter specs it refuses.
 */
package com.ibm.crypto.fips.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class RSAKeyPairGeneratorTest {

    private static final Provider PROVIDER = Installed.PROVIDER;

    @Test
    void generatesWorkingPairsWhoseEncodingCarriesTheCrtValues() throws Exception {
        // Without initialize, the generator is expected to use exponent 65537 and 512-bit primes
        // whose product is the modulus.
        KeyPair pair = KeyPairGenerator.getInstance("RSA", PROVIDER).generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) pair.getPrivate();
        assertEquals(BigInteger.valueOf(65537), pub.getPublicExponent());
        assertEquals(512, priv.getPrimeP().bitLength());
        assertEquals(pub.getModulus(), priv.getPrimeP().multiply(priv.getPrimeQ()));

        // SunJCE encrypting with the public key and decrypting with the private key shows the pair
        // is consistent.
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, pub);
        byte[] sealed = jdk.doFinal(new byte[] {1, 2, 3});
        jdk.init(Cipher.DECRYPT_MODE, priv);
        assertArrayEquals(new byte[] {1, 2, 3}, jdk.doFinal(sealed));

        BigInteger p = priv.getPrimeP();
        BigInteger q = priv.getPrimeQ();
        // Both factories must derive the same CRT parts from the encoding.
        for (KeyFactory factory : new KeyFactory[] {
            KeyFactory.getInstance("RSA", PROVIDER), KeyFactory.getInstance("RSA", "SunRsaSign")}) {
            RSAPrivateCrtKey read = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
            assertEquals(priv.getPrivateExponent().mod(p.subtract(BigInteger.ONE)), read.getPrimeExponentP());
            assertEquals(priv.getPrivateExponent().mod(q.subtract(BigInteger.ONE)), read.getPrimeExponentQ());
            assertEquals(q.modInverse(p), read.getCrtCoefficient());
        }
    }

    @Test
    void drawsNewPrimesWhenTheFirstDoNotFitThePublicExponent() throws Exception {
        // seeded so that the first two primes it draws leave the public exponent without an inverse
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(113525L);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", PROVIDER);
        generator.initialize(512, random);
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        // φ = (p-1)(q-1). The assertion holds only if the exponent that was finally chosen is
        // invertible modulo φ.
        BigInteger phi = priv.getPrimeP().subtract(BigInteger.ONE).multiply(priv.getPrimeQ().subtract(BigInteger.ONE));
        assertEquals(BigInteger.ONE, priv.getPublicExponent().multiply(priv.getPrivateExponent()).mod(phi));
    }

    @Test
    void refusesSizesOutside512To2048OrNotAMultipleOf8() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", PROVIDER);
        // 504 is below 512, 2056 is above 2048, and 516 lies in range but is not a multiple of 8.
        for (int size : new int[] {504, 2056, 516}) {
            assertThrows(InvalidParameterException.class, () -> generator.initialize(size));
        }
        // An RSAKeyGenParameterSpec is refused even with a valid size and F4.
        assertThrows(InvalidAlgorithmParameterException.class,
            () -> generator.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4)));
        generator.initialize(512);
        // A 512-bit request gives 256-bit primes, half the modulus each.
        assertEquals(256, ((RSAPrivateCrtKey) generator.generateKeyPair().getPrivate()).getPrimeQ().bitLength());
    }
}
