/*
 * Turns encoded key bytes and an algorithm name back into key objects. RSA, DSA and DH public keys
 * and RSA and DSA private keys are parsed by this package's own classes. Any other public or
 * private key goes through the first installed provider with a KeyFactory for the name, and secret
 * keys are only wrapped. Parse failures surface as InvalidKeyException; an unknown algorithm
 * raises NoSuchAlgorithmException.
 */
package com.ibm.crypto.fips.provider;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the keys that the ciphers unwrap: this package's own key classes
 * for RSA, DSA and DH, a SecretKeySpec for secret keys, and other
 * algorithms through the installed providers' KeyFactory.
 */
final class ConstructKeys {

    private ConstructKeys() {
    }

    static PublicKey constructPublicKey(byte[] encoded, String algorithm)
        throws InvalidKeyException, NoSuchAlgorithmException {
        // The match ignores case, so "rsa" takes the same branch as "RSA". The name passed to
        // KeyFactory keeps its original case.
        switch (algorithm.toUpperCase()) {
            case "RSA":
                return new RSAPublicKey(encoded);
            case "DSA":
                return new DSAPublicKey(encoded);
            case "DH":
                return new DHPublicKey(encoded);
            default:
                try {
                    // The bytes are taken as an X.509 SubjectPublicKeyInfo. A rejected spec is
                    // rethrown with its message only, and the cause is not attached.
                    return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
                } catch (InvalidKeySpecException e) {
                    throw new InvalidKeyException(e.getMessage());
                }
        }
    }

    static PrivateKey constructPrivateKey(byte[] encoded, String algorithm)
        throws InvalidKeyException, NoSuchAlgorithmException {
        switch (algorithm.toUpperCase()) {
            case "RSA":
                try {
                    // The CRT form is tried first. Any InvalidKeyException from it, such as for a
                    // key without CRT fields, falls back to the plain RSA private key. An error
                    // from the fallback is the one the caller sees.
                    return new RSAPrivateCrtKey(encoded);
                } catch (InvalidKeyException e) {
                    return new RSAPrivateKey(encoded);
                }
            case "DSA":
                return new DSAPrivateKey(encoded);
            default:
                try {
                    // DH private keys also come here, since only the public DH key has a case of
                    // its own. The bytes are read as PKCS#8.
                    return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
                } catch (InvalidKeySpecException e) {
                    throw new InvalidKeyException(e.getMessage());
                }
        }
    }

    static SecretKey constructSecretKey(byte[] encoded, String algorithm) {
        // No check against the algorithm name: the bytes become the key material as they are.
        return new SecretKeySpec(encoded, algorithm);
    }
}
