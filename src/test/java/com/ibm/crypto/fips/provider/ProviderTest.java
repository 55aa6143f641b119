/*
 * Checks that the installed provider passes its self-test, recognises its own classes, and serves
 * AES, RSA and DSA objects. It then sets the shared SelfTest.failure field and checks that every
 * service refuses to work until the field is cleared.
 */
package com.ibm.crypto.fips.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class ProviderTest {

    private static final Provider PROVIDER = Installed.PROVIDER;

    @Test
    void installsWithEveryServiceAndPassesItsSelfTest() throws Exception {
        // Only the provider's own classes count as verified; a JUnit class does not.
        assertTrue(SelfTest.isFipsRunnable());
        assertTrue(IBMJCEFIPS.isClassVerified(AESCipher.class));
        assertFalse(IBMJCEFIPS.isClassVerified(Test.class));
        assertSame(PROVIDER, Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER).getProvider());
        // The full RSA transformation name is expected to map to the RSA class.
        assertEquals(RSA.class.getName(), PROVIDER.getService("Cipher", "RSA/ECB/PKCS1Padding").getClassName());
        assertSame(PROVIDER, Cipher.getInstance("RSA", PROVIDER).getProvider());
        assertSame(PROVIDER, KeyPairGenerator.getInstance("RSA", PROVIDER).getProvider());
        assertSame(PROVIDER, KeyFactory.getInstance("RSA", PROVIDER).getProvider());
        assertSame(PROVIDER, KeyFactory.getInstance("DSA", PROVIDER).getProvider());
    }

    @Test
    void everyServiceThrowsAfterARecordedFailure() throws Exception {
        // The instances are created before the failure is recorded, so the check must happen when
        // an object is used, not only when it is obtained.
        Cipher aes = Cipher.getInstance("AES", PROVIDER);
        Cipher rsa = Cipher.getInstance("RSA", PROVIDER);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", PROVIDER);
        KeyFactory rsaFactory = KeyFactory.getInstance("RSA", PROVIDER);
        KeyFactory dsaFactory = KeyFactory.getInstance("DSA", PROVIDER);
        // SelfTest.failure is static and shared by every test in the JVM.
        SelfTest.failure = new FIPSRuntimeException();
        try {
            assertThrows(FIPSRuntimeException.class,
                () -> aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES")));
            assertThrows(FIPSRuntimeException.class, () -> rsa.getBlockSize());
            assertThrows(FIPSRuntimeException.class, generator::generateKeyPair);
            BigInteger one = BigInteger.ONE;
            assertThrows(FIPSRuntimeException.class,
                () -> rsaFactory.generatePublic(new RSAPublicKeySpec(one, one)));
            assertThrows(FIPSRuntimeException.class,
                () -> dsaFactory.generatePublic(new DSAPublicKeySpec(one, one, one, one)));
        } finally {
            // It is cleared in finally so that one failed assertion cannot break the other test
            // classes. The final check shows that clearing it restores normal operation.
            SelfTest.failure = null;
        }
        assertTrue(SelfTest.isFipsRunnable());
    }
}
