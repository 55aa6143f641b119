/*
 * Keeps the provider's FIPS state in static fields. run performs the AES known-answer test once
 * and stores the outcome; any failure recorded later goes in failure. isFipsRunnable combines the
 * two without locking, which is why both fields are volatile. Checking both directions catches an
 * engine whose encryption is right but whose decryption is not.
 */
package com.ibm.crypto.fips.provider;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * The provider's start-up self-test, a known-answer test of the AES engine,
 * and the failure that a later test (the key pair generator's pairwise test)
 * may record. The provider is runnable while the start-up test passed and no
 * failure is recorded.
 */
final class SelfTest {

    /** A failure recorded after start-up; null while there is none. */
    static volatile FIPSRuntimeException failure;

    private static volatile boolean passed;
    /**
     * Read and written only inside the synchronized run, so it needs no volatile.
     */
    private static boolean ran;

    private SelfTest() {
    }

    static boolean isFipsRunnable() {
        // Both must hold: a passed test does not clear a later failure.
        return passed && failure == null;
    }

    /** Runs the start-up self-test, the first time only. */
    static synchronized void run() {
        if (!ran) {
            // Set before the test runs, so a test that throws is not retried and passed stays
            // false.
            ran = true;
            passed = aesKnownAnswer();
        }
    }

    // FIPS-197 appendix C.1: AES-128
    private static boolean aesKnownAnswer() {
        byte[] key = bytes("000102030405060708090a0b0c0d0e0f");
        byte[] plain = bytes("00112233445566778899aabbccddeeff");
        byte[] cipher = bytes("69c4e0d86a7b0430d8cdb78070b4c55a");
        try {
            EngineState aes = new EngineState();
            aes.setKey(new SecretKeySpec(key, "AES"));
            // Required after setKey, or the engine would throw IllegalStateException, which the
            // catch below does not handle.
            aes.markInitialized();
            byte[] out = new byte[16];
            aes.encrypt(plain, 0, 16, out, 0);
            byte[] back = new byte[16];
            aes.decrypt(out, 0, 16, back, 0);
            // Both the ciphertext and its decryption must match, so an error in either direction
            // fails the test.
            return Arrays.equals(out, cipher) && Arrays.equals(back, plain);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static byte[] bytes(String hex) {
        byte[] value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++) {
            // Each pair of hex digits gives one byte; with an odd length the last digit is
            // dropped.
            value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return value;
    }
}
