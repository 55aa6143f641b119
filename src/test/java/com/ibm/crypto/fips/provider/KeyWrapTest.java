/*
 * Checks that the AES cipher wraps and unwraps secret, RSA private and DH public keys, and that
 * the unwrapped keys are the provider's own types with the same values. It also checks that a DH
 * public key built directly by the provider has an X.509 encoding the JDK's DH factory can read
 * back.
 */
package com.ibm.crypto.fips.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;

import org.junit.jupiter.api.Test;

class KeyWrapTest {

    private static final Provider PROVIDER = Installed.PROVIDER;

    /**
     * Wraps with a fresh AES key in CBC, then unwraps with the same cipher instance. The original
     * key's algorithm name and the caller's key type select how the bytes are rebuilt.
     */
    private static Key wrapAndUnwrap(Key key, int type) throws Exception {
        SecretKey kek = KeyGenerator.getInstance("AES").generateKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        cipher.init(Cipher.WRAP_MODE, kek);
        byte[] wrapped = cipher.wrap(key);
        // Wrapping generated a random IV, so its parameters must be passed to UNWRAP_MODE or the
        // first block would decrypt wrongly.
        cipher.init(Cipher.UNWRAP_MODE, kek, cipher.getParameters());
        return cipher.unwrap(wrapped, key.getAlgorithm(), type);
    }

    @Test
    void aesWrapsSecretAndRsaPrivateKeys() throws Exception {
        SecretKey secret = KeyGenerator.getInstance("AES").generateKey();
        Key unwrapped = wrapAndUnwrap(secret, Cipher.SECRET_KEY);
        assertArrayEquals(secret.getEncoded(), unwrapped.getEncoded());
        assertEquals("AES", unwrapped.getAlgorithm());

        // The RSA key comes from SunRsaSign, so the unwrap has to turn another provider's CRT key
        // into the provider's own class.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(1024);
        RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        RSAPrivateCrtKey rsaBack = (RSAPrivateCrtKey) wrapAndUnwrap(rsa, Cipher.PRIVATE_KEY);
        assertTrue(rsaBack instanceof com.ibm.crypto.fips.provider.RSAPrivateCrtKey);
        assertEquals(rsa.getPrivateExponent(), rsaBack.getPrivateExponent());
        assertEquals(rsa.getCrtCoefficient(), rsaBack.getCrtCoefficient());
        // The string form is expected to show the modulus.
        assertTrue(rsaBack.toString().contains(rsa.getModulus().toString()));
    }

    @Test
    void dhPublicKeysAreReadByTheJdk() throws Exception {
        // A 512-bit DH pair from the default provider is used both as wrap input and as the
        // reference for the encoding check.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(512);
        KeyPair pair = generator.generateKeyPair();
        DHPublicKey jdkKey = (DHPublicKey) pair.getPublic();
        KeyFactory jdkFactory = KeyFactory.getInstance("DH");

        DHPublicKey unwrapped = (DHPublicKey) wrapAndUnwrap(jdkKey, Cipher.PUBLIC_KEY);
        assertTrue(unwrapped instanceof com.ibm.crypto.fips.provider.DHPublicKey);
        assertEquals(jdkKey.getY(), unwrapped.getY());
        assertEquals(jdkKey.getParams().getP(), unwrapped.getParams().getP());
        assertEquals(jdkKey.getParams().getG(), unwrapped.getParams().getG());
        assertTrue(unwrapped.toString().contains(jdkKey.getY().toString()));

        BigInteger p = jdkKey.getParams().getP();
        BigInteger g = jdkKey.getParams().getG();
        // A key built straight from y, p and g, with no encoding input, must still produce an
        // X.509 encoding the JDK factory can read. The parsed values are compared field by field.
        DHPublicKey built = new com.ibm.crypto.fips.provider.DHPublicKey(jdkKey.getY(), p, g);
        DHPublicKey read = (DHPublicKey) jdkFactory.generatePublic(new X509EncodedKeySpec(built.getEncoded()));
        assertEquals(jdkKey.getY(), read.getY());
        assertEquals(p, read.getParams().getP());
        assertEquals(g, read.getParams().getG());
    }
}
