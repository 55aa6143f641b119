/*
 * Checks the provider's RSA/ECB/PKCS1Padding cipher in both directions against SunJCE, wraps an
 * AES key with it, and checks that wrong key types, overlong input, short output buffers and
 * invalid padding are refused. A single 1024-bit SunRsaSign pair, made once before all the tests,
 * serves every case.
 */
package com.ibm.crypto.fips.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RSATest {

    private static final Provider PROVIDER = Installed.PROVIDER;
    private static final String PKCS1 = "RSA/ECB/PKCS1Padding";
    /**
     * Static and filled by generate before any test runs, so every test shares one key pair.
     */
    private static KeyPair pair;

    @BeforeAll
    static void generate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(1024);
        pair = generator.generateKeyPair();
    }

    private static byte[] crypt(String provider, int opmode, java.security.Key key, byte[] input) throws Exception {
        // A null provider name selects the provider under test; any other name selects that JDK
        // provider.
        Cipher cipher = provider == null ? Cipher.getInstance(PKCS1, PROVIDER) : Cipher.getInstance(PKCS1, provider);
        cipher.init(opmode, key);
        return cipher.doFinal(input);
    }

    @Test
    void encryptsAndDecryptsBothWaysWithTheJdk() throws Exception {
        byte[] message = "a message for RSA".getBytes("UTF-8");
        byte[] ours = crypt(null, Cipher.ENCRYPT_MODE, pair.getPublic(), message);
        assertArrayEquals(message, crypt("SunJCE", Cipher.DECRYPT_MODE, pair.getPrivate(), ours));
        byte[] jdk = crypt("SunJCE", Cipher.ENCRYPT_MODE, pair.getPublic(), message);
        assertArrayEquals(message, crypt(null, Cipher.DECRYPT_MODE, pair.getPrivate(), jdk));
    }

    @Test
    void wrapsASecretKey() throws Exception {
        SecretKey secret = KeyGenerator.getInstance("AES").generateKey();
        Cipher cipher = Cipher.getInstance(PKCS1, PROVIDER);
        cipher.init(Cipher.WRAP_MODE, pair.getPublic());
        byte[] wrapped = cipher.wrap(secret);
        cipher.init(Cipher.UNWRAP_MODE, pair.getPrivate());
        assertArrayEquals(secret.getEncoded(), cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY).getEncoded());
    }

    @Test
    void refusesWrongKeysLongInputBadPaddingAndShortBuffers() throws Exception {
        Cipher cipher = Cipher.getInstance(PKCS1, PROVIDER);
        // Decryption needs the private key and encryption needs the public key; a secret key fits
        // neither.
        assertThrows(InvalidKeyException.class, () -> cipher.init(Cipher.DECRYPT_MODE, pair.getPublic()));
        assertThrows(InvalidKeyException.class, () -> cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate()));
        assertThrows(InvalidKeyException.class,
            () -> cipher.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").generateKey()));

        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // With a 128-byte modulus, PKCS#1 padding takes 11 bytes, so 117 is the largest input and
        // 118 fails.
        byte[] sealed = cipher.doFinal(new byte[117]);
        assertThrows(IllegalBlockSizeException.class, () -> cipher.doFinal(new byte[118]));
        // The cipher is reinitialised after the failed call before the buffer check. 10 bytes of
        // input still produce 128 bytes, which cannot fit in 64.
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        assertThrows(ShortBufferException.class, () -> cipher.doFinal(new byte[10], 0, 10, new byte[64], 0));

        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // A block whose type byte is 1 is encrypted raw by SunJCE. After decryption it does not
        // carry valid encryption padding, while the properly sealed 117 zero bytes still decrypt.
        byte[] typeOne = new byte[128];
        typeOne[1] = 1;
        Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding", "SunJCE");
        raw.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] notPadded = raw.doFinal(typeOne);
        assertArrayEquals(new byte[117], cipher.doFinal(sealed));
        assertThrows(BadPaddingException.class, () -> cipher.doFinal(notPadded));
    }
}
