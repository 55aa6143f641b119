/*
 * Checks that the provider's DSA key factory rebuilds JDK-generated keys from value specs and from
 * X.509 and PKCS#8 encodings. It also checks that it hands back keys of its own type unchanged
 * from translateKey, and that it refuses specs, encodings and keys of the wrong kind. Keys come
 * from the default JDK generator, so the factory is always reading keys it did not create.
 */
package com.ibm.crypto.fips.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

class DSAKeyFactoryTest {

    private static final Provider PROVIDER = Installed.PROVIDER;

    @Test
    void buildsKeysFromEverySpecAndEncodingAsTheJdkDoes() throws Exception {
        KeyFactory ours = KeyFactory.getInstance("DSA", PROVIDER);
        // The pair comes from the default provider, not ours, so every conversion below crosses
        // providers.
        KeyPair pair = KeyPairGenerator.getInstance("DSA").generateKeyPair();
        DSAPublicKey pub = (DSAPublicKey) pair.getPublic();
        DSAPrivateKey priv = (DSAPrivateKey) pair.getPrivate();

        // A rebuild from DSAPublicKeySpec must give an encoding identical to the JDK's. The X.509
        // route below is checked on y and q instead of on whole bytes.
        DSAPublicKey fromSpec = (DSAPublicKey) ours.generatePublic(ours.getKeySpec(pub, DSAPublicKeySpec.class));
        assertArrayEquals(pub.getEncoded(), fromSpec.getEncoded());
        DSAPublicKey fromX509 = (DSAPublicKey) ours.generatePublic(ours.getKeySpec(pub, X509EncodedKeySpec.class));
        assertEquals(pub.getY(), fromX509.getY());
        assertEquals(pub.getParams().getQ(), fromX509.getParams().getQ());

        // Private keys follow the same pattern: exact encoding for the value spec, and x and g for
        // the PKCS#8 route.
        DSAPrivateKey fromPrivateSpec = (DSAPrivateKey) ours.generatePrivate(
            ours.getKeySpec(priv, DSAPrivateKeySpec.class));
        assertArrayEquals(priv.getEncoded(), fromPrivateSpec.getEncoded());
        DSAPrivateKey fromPkcs8 = (DSAPrivateKey) ours.generatePrivate(
            ours.getKeySpec(priv, PKCS8EncodedKeySpec.class));
        assertEquals(priv.getX(), fromPkcs8.getX());
        assertEquals(priv.getParams().getG(), fromPkcs8.getParams().getG());

        // Keys this factory built are expected back as the very same object, not a copy.
        assertSame(fromPkcs8, ours.translateKey(fromPkcs8));
        assertSame(fromX509, ours.translateKey(fromX509));
    }

    @Test
    void refusesUnsupportedSpecsAndKeys() throws Exception {
        KeyFactory ours = KeyFactory.getInstance("DSA", PROVIDER);
        KeyPair dsa = KeyPairGenerator.getInstance("DSA").generateKeyPair();
        KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // A private-key encoding given as a public key, and an RSA encoding given to the DSA
        // factory, must both be refused as specs.
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePublic(new PKCS8EncodedKeySpec(dsa.getPrivate().getEncoded())));
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePublic(new X509EncodedKeySpec(rsa.getPublic().getEncoded())));
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePrivate(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded())));
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePrivate(new X509EncodedKeySpec(dsa.getPublic().getEncoded())));
        DSAParams params = ((DSAPublicKey) dsa.getPublic()).getParams();
        // A spec with a null y or x is refused even though p, q and g are valid.
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePublic(new DSAPublicKeySpec(null, params.getP(), params.getQ(), params.getG())));
        assertThrows(InvalidKeySpecException.class,
            () -> ours.generatePrivate(new DSAPrivateKeySpec(null, params.getP(), params.getQ(), params.getG())));
        // Asking for a spec of the wrong kind, or for a spec of an RSA key, fails. Translating an
        // RSA key fails with InvalidKeyException instead.
        assertThrows(InvalidKeySpecException.class, () -> ours.getKeySpec(dsa.getPublic(), DSAPrivateKeySpec.class));
        assertThrows(InvalidKeySpecException.class, () -> ours.getKeySpec(dsa.getPrivate(), X509EncodedKeySpec.class));
        assertThrows(InvalidKeySpecException.class, () -> ours.getKeySpec(rsa.getPublic(), X509EncodedKeySpec.class));
        assertThrows(InvalidKeyException.class, () -> ours.translateKey(rsa.getPublic()));
    }
}
