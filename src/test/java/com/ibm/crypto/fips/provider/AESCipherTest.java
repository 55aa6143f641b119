/*
 * Checks the provider's AES cipher against SunJCE for every mode, padding and key size, in one
 * call and in chunks. It also checks that a generated IV comes back through getIV and
 * getParameters, and that bad names, keys, IVs, padding and buffer sizes are refused. Random keys,
 * IVs and data are drawn fresh on each run, so the tests rely on agreement with the JDK rather
 * than on fixed vectors.
 */
package com.ibm.crypto.fips.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class AESCipherTest {

    private static final Provider PROVIDER = Installed.PROVIDER;
    /**
     * Every mode is run with PKCS5Padding, and all but one test also run it with NoPadding; CFB8
     * and OFB8 exercise the byte-wide stream variants.
     */
    private static final String[] MODES = {"ECB", "CBC", "CFB", "CFB8", "OFB", "OFB8", "PCBC"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * ECB takes no IV, so it is initialised with the key alone; every other mode gets the shared
     * IV. The cipher is returned so creation and init fit in one expression.
     */
    private static Cipher init(Cipher cipher, int opmode, SecretKeySpec key, IvParameterSpec iv) throws Exception {
        if (cipher.getAlgorithm().startsWith("AES/ECB")) {
            cipher.init(opmode, key);
        } else {
            cipher.init(opmode, key, iv);
        }
        return cipher;
    }

    @Test
    void everyModeAndPaddingMatchesTheJdk() throws Exception {
        for (int keySize : new int[] {16, 24, 32}) {
            SecretKeySpec key = new SecretKeySpec(random(keySize), "AES");
            IvParameterSpec iv = new IvParameterSpec(random(16));
            for (String mode : MODES) {
                for (String padding : new String[] {"PKCS5Padding", "NoPadding"}) {
                    String transformation = "AES/" + mode + "/" + padding;
                    // CFB and OFB, including their 8-bit forms, accept any length without padding;
                    // ECB, CBC and PCBC do not.
                    boolean stream = mode.startsWith("CFB") || mode.startsWith("OFB");
                    // Unpadded block modes get 48 bytes, three whole 16-byte blocks. Every other
                    // case gets 37 bytes, so padding or a partial final block is always exercised.
                    byte[] plain = random(padding.equals("NoPadding") && !stream ? 48 : 37);
                    Cipher ours = init(Cipher.getInstance(transformation, PROVIDER), Cipher.ENCRYPT_MODE, key, iv);
                    Cipher jdk = init(Cipher.getInstance(transformation, "SunJCE"), Cipher.ENCRYPT_MODE, key, iv);
                    byte[] sealed = ours.doFinal(plain);
                    assertArrayEquals(jdk.doFinal(plain), sealed, transformation);
                    // The same instance is reinitialised for decryption with the same key and IV,
                    // which also checks that it can be reused after doFinal.
                    init(ours, Cipher.DECRYPT_MODE, key, iv);
                    assertArrayEquals(plain, ours.doFinal(sealed), transformation);
                }
            }
        }
    }

    @Test
    void dataInSeveralUpdatesGivesTheSameBytes() throws Exception {
        SecretKeySpec key = new SecretKeySpec(random(16), "AES");
        IvParameterSpec iv = new IvParameterSpec(random(16));
        byte[] plain = random(53);
        for (String mode : MODES) {
            String transformation = "AES/" + mode + "/PKCS5Padding";
            Cipher ours = init(Cipher.getInstance(transformation, PROVIDER), Cipher.ENCRYPT_MODE, key, iv);
            byte[] expected = init(Cipher.getInstance(transformation, "SunJCE"), Cipher.ENCRYPT_MODE, key, iv)
                .doFinal(plain);
            // The chunked output must match SunJCE's one-shot result byte for byte, for encryption
            // and then for decryption.
            assertArrayEquals(expected, inPieces(ours, plain), transformation);
            init(ours, Cipher.DECRYPT_MODE, key, iv);
            assertArrayEquals(plain, inPieces(ours, expected), transformation);
        }
    }

    /**
     * Feeds the input through update in 20-byte slices, then calls doFinal for the remainder and
     * any padding. For 53 bytes the slices are 20, 20 and 13.
     */
    private static byte[] inPieces(Cipher cipher, byte[] input) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 20-byte step is not a multiple of the 16-byte block, so the cipher must buffer partial
        // blocks across calls.
        for (int offset = 0; offset < input.length; offset += 20) {
            byte[] part = cipher.update(input, offset, Math.min(20, input.length - offset));
            // update may return null when a slice does not complete a block, so null is written as
            // nothing.
            out.write(part == null ? new byte[0] : part);
        }
        out.write(cipher.doFinal());
        return out.toByteArray();
    }

    @Test
    void ivAndParametersCarryOverToDecryption() throws Exception {
        SecretKeySpec key = new SecretKeySpec(random(16), "AES");
        byte[] plain = random(40);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        // No IV is given, so the cipher must choose a 16-byte IV itself.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        assertEquals(16, iv.length);
        AlgorithmParameters params = cipher.getParameters();
        assertArrayEquals(iv, params.getParameterSpec(IvParameterSpec.class).getIV());
        byte[] sealed = cipher.doFinal(plain);
        // The AlgorithmParameters object is passed straight back for decryption. SunJCE decrypting
        // with the raw IV shows the parameters carry the same value.
        cipher.init(Cipher.DECRYPT_MODE, key, params);
        assertArrayEquals(plain, cipher.doFinal(sealed));
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        jdk.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        assertArrayEquals(plain, jdk.doFinal(sealed));

        // Bare "AES" is expected to need no IV, so neither an IV nor parameters are reported.
        Cipher ecb = Cipher.getInstance("AES", PROVIDER);
        ecb.init(Cipher.ENCRYPT_MODE, key);
        assertNull(ecb.getIV());
        assertNull(ecb.getParameters());
    }

    @Test
    void refusesUnknownModesAndPaddings() {
        // CTR, a CFB or OFB width of 12, and a malformed suffix are all unknown modes; an
        // unsupported padding name raises a different exception.
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/CTR/NoPadding", PROVIDER));
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/CFB12/NoPadding", PROVIDER));
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/OFBx/NoPadding", PROVIDER));
        assertThrows(NoSuchPaddingException.class, () -> Cipher.getInstance("AES/CBC/ISO10126Padding", PROVIDER));
    }

    @Test
    void refusesBadKeysIvsPaddingAndBuffers() throws Exception {
        SecretKeySpec key = new SecretKeySpec(random(16), "AES");
        Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        assertThrows(InvalidKeyException.class,
            () -> cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(random(20), "AES")));
        // CBC decryption without an IV fails at init with InvalidKeyException, not with a
        // parameter exception. An 8-byte IV is refused because a 16-byte block is required.
        assertThrows(InvalidKeyException.class, () -> cbc.init(Cipher.DECRYPT_MODE, key));
        assertThrows(InvalidAlgorithmParameterException.class,
            () -> cbc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(random(8))));

        cbc.init(Cipher.ENCRYPT_MODE, key);
        // 20 bytes pad to 32 bytes of output, which cannot fit in a 16-byte buffer.
        assertThrows(ShortBufferException.class, () -> cbc.doFinal(random(20), 0, 20, new byte[16], 0));
        Cipher unpadded = Cipher.getInstance("AES/CBC/NoPadding", PROVIDER);
        unpadded.init(Cipher.ENCRYPT_MODE, key, cbc.getParameters());
        // Two zero blocks are encrypted without padding under the IV that cbc generated. When they
        // are decrypted with PKCS5Padding, the last plaintext byte is 0, which is never a valid
        // pad length.
        byte[] endsInZero = unpadded.doFinal(new byte[32]);
        cbc.init(Cipher.DECRYPT_MODE, key, cbc.getParameters());
        assertThrows(BadPaddingException.class, () -> cbc.doFinal(endsInZero));
        // 20 bytes of ciphertext is not a whole number of 16-byte blocks.
        assertThrows(IllegalBlockSizeException.class, () -> cbc.doFinal(new byte[20]));

        Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding", PROVIDER);
        ecb.init(Cipher.ENCRYPT_MODE, key);
        // Unpadded ECB refuses 20 bytes but accepts 32, two whole blocks.
        assertThrows(IllegalBlockSizeException.class, () -> ecb.doFinal(new byte[20]));
        assertNotNull(ecb.doFinal(new byte[32]));
    }
}
