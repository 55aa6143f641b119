/*
 * Registers this package's cipher, key pair generator and key factory classes under their JCA
 * service names. Building the provider first runs the start-up self-test, and every later
 * construction reuses that single result. isClassVerified compares another class's code source
 * with the provider's own.
 */
package com.ibm.crypto.fips.provider;

import java.security.CodeSource;
import java.security.Provider;

/**
 * The provider: registered under its class name, with every service of
 * this package. Constructing it runs the start-up self-test.
 */
public final class IBMJCEFIPS extends Provider {

    private static final long serialVersionUID = 1L;

    public IBMJCEFIPS() {
        // The provider name is the class's simple name, IBMJCEFIPS.
        super(IBMJCEFIPS.class.getSimpleName(), 1.0,
            "AES and RSA ciphers, RSA key pair generator, RSA and DSA key factories");
        // Runs before any service is registered; SelfTest.run ignores every call after the first.
        ensureLoaded();
        put("Cipher.AES", AESCipher.class.getName());
        put("Cipher.RSA", RSA.class.getName());
        // Requests for the full RSA/ECB/PKCS1Padding transformation resolve to the RSA cipher
        // entry.
        put("Alg.Alias.Cipher.RSA/ECB/PKCS1Padding", "RSA");
        put("KeyPairGenerator.RSA", RSAKeyPairGenerator.class.getName());
        put("KeyFactory.RSA", RSAKeyFactory.class.getName());
        put("KeyFactory.DSA", DSAKeyFactory.class.getName());
    }

    /** Runs the start-up self-test once. */
    static void ensureLoaded() {
        SelfTest.run();
    }

    /** Whether c was loaded from the provider's own code source. */
    static boolean isClassVerified(Class c) {
        CodeSource own = IBMJCEFIPS.class.getProtectionDomain().getCodeSource();
        // False when the provider's own code source is unknown. Otherwise true only for a class
        // from an equal code source, which compares location and certificates.
        return own != null && own.equals(c.getProtectionDomain().getCodeSource());
    }
}
