/*
 * Checks that the provider's RSA key factory converts JDK keys through public and private value
 * specs and through X.509 and PKCS#8 encodings, for both CRT and plain private keys. SunRsaSign
 * reads the provider's encodings back as equal keys, and translateKey returns the provider's own
 * keys unchanged. It also checks that toString hides private values and that wrong specs,
 * encodings and key types are refused.
 */
package com.ibm.crypto.fips.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

class RSAKeyFactoryTest {

    private static final Provider PROVIDER = Installed.PROVIDER;

    /**
     * Uses the default provider and 1024 bits for both RSA and DSA pairs; the DSA pair serves only
     * as a foreign key.
     */
    private static KeyPair jdkPair(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Test
    void buildsKeysFromEverySpecAndEncodingAndGivesThemBack() throws Exception {
        KeyFactory ours = KeyFactory.getInstance("RSA", PROVIDER);
        KeyFactory jdk = KeyFactory.getInstance("RSA", "SunRsaSign");
        KeyPair pair = jdkPair("RSA");
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) pair.getPrivate();

        // A public key built from RSAPublicKeySpec must encode exactly as the JDK's.
        RSAPublicKey fromSpec = (RSAPublicKey) ours.generatePublic(ours.getKeySpec(pub, RSAPublicKeySpec.class));
        assertArrayEquals(pub.getEncoded(), fromSpec.getEncoded());
        RSAPublicKey fromX509 = (RSAPublicKey) ours.generatePublic(ours.getKeySpec(pub, X509EncodedKeySpec.class));
        assertEquals(pub.getModulus(), fromX509.getModulus());
        assertEquals(pub.getPublicExponent(), fromX509.getPublicExponent());

        RSAPrivateCrtKey fromPkcs8 = (RSAPrivateCrtKey) ours.generatePrivate(
            ours.getKeySpec(crt, PKCS8EncodedKeySpec.class));
        assertEquals(crt.getPrimeP(), fromPkcs8.getPrimeP());
        assertEquals(crt.getCrtCoefficient(), fromPkcs8.getCrtCoefficient());
        // The PKCS#8 encoding of our CRT key must parse in SunRsaSign to a key equal to the
        // original.
        assertEquals(crt, jdk.generatePrivate(ours.getKeySpec(fromPkcs8, PKCS8EncodedKeySpec.class)));
        // The string shows the modulus but not the prime q.
        assertTrue(fromPkcs8.toString().contains(crt.getModulus().toString()));
        assertFalse(fromPkcs8.toString().contains(crt.getPrimeQ().toString()));

        // A key from RSAPrivateKeySpec has only the modulus and private exponent. Its PKCS#8 round
        // trip and its value spec must keep the exponent and modulus, and SunRsaSign must be able
        // to translate it.
        RSAPrivateKey plain = (RSAPrivateKey) ours.generatePrivate(ours.getKeySpec(crt, RSAPrivateKeySpec.class));
        assertEquals(crt.getPrivateExponent(), plain.getPrivateExponent());
        RSAPrivateKey plainBack = (RSAPrivateKey) ours.generatePrivate(ours.getKeySpec(plain, PKCS8EncodedKeySpec.class));
        assertEquals(crt.getModulus(), plainBack.getModulus());
        RSAPrivateKeySpec plainSpec = ours.getKeySpec(plainBack, RSAPrivateKeySpec.class);
        assertEquals(crt.getPrivateExponent(), plainSpec.getPrivateExponent());
        assertEquals(crt.getPrivateExponent(), ((RSAPrivateKey) jdk.translateKey(plain)).getPrivateExponent());
        assertTrue(plain.toString().contains(crt.getModulus().toString()));
        // The plain key's string hides the private exponent.
        assertFalse(plain.toString().contains(crt.getPrivateExponent().toString()));

        // Public, CRT and plain keys of the provider's own types all come back from translateKey
        // as the same object.
        for (Key key : new Key[] {fromSpec, fromPkcs8, plain}) {
            assertSame(key, ours.translateKey(key));
        }
    }

    @Test
    void refusesUnsupportedSpecsAndKeys() throws Exception {
        KeyFactory ours = KeyFactory.getInstance("RSA", PROVIDER);
        KeyPair rsa = jdkPair("RSA");
        KeyPair dsa = jdkPair("DSA");
        // A private encoding given as public, a DSA encoding, and a public encoding given as
        // private are all refused.
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePublic(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded())));
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePublic(new X509EncodedKeySpec(dsa.getPublic().getEncoded())));
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePrivate(new X509EncodedKeySpec(rsa.getPublic().getEncoded())));
        // A two-byte encoding too short to hold any key must fail as a spec error, not with a
        // parsing exception of another kind.
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePrivate(new PKCS8EncodedKeySpec(new byte[] {0x30, 0})));
        // Asking for a spec of the wrong kind, or for a spec of a DSA key, fails. Translating a
        // DSA key fails with InvalidKeyException.
        assertThrows(InvalidKeySpecException.class, () -> ours.getKeySpec(rsa.getPublic(), PKCS8EncodedKeySpec.class));
        assertThrows(InvalidKeySpecException.class, () -> ours.getKeySpec(rsa.getPrivate(), RSAPublicKeySpec.class));
        assertThrows(InvalidKeySpecException.class, () -> ours.getKeySpec(dsa.getPublic(), X509EncodedKeySpec.class));
        assertThrows(InvalidKeyException.class, () -> ours.translateKey(dsa.getPrivate()));
    }
}
