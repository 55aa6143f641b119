/*
 * AES block engine whose S-boxes are computed once, when the class loads. setKey expands a RAW key
 * into all round keys, and the key is not used until markInitialized is called: that order is what
 * SelfTest follows, and block refuses calls made before it. encrypt and decrypt each copy one
 * block into a fresh 16-byte state, run the rounds on it, and copy it out. Because the result is
 * copied out only at the end, input and output may overlap.
 */
package com.ibm.crypto.fips.provider;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.IllegalBlockSizeException;

/**
 * The AES block engine (FIPS-197): 128-, 192- and 256-bit RAW keys, one
 * 16-byte block per encrypt or decrypt call. The state is held column by
 * column: byte r of column c at index r + 4c.
 */
final class EngineState extends BlockCipher {

    /**
     * Shared by all instances and filled by the static block; 0x63 is written for input 0, which
     * has no inverse.
     */
    private static final byte[] SBOX = new byte[256];
    private static final byte[] INV_SBOX = new byte[256];
    /**
     * First rows of the circulant MixColumns matrices: multiplication by 2, 3, 1, 1 forward and
     * 14, 11, 13, 9 inverse, matching FIPS-197.
     */
    private static final int[] MIX = {2, 3, 1, 1};
    private static final int[] INV_MIX = {14, 11, 13, 9};

    static {
        // p runs through the powers of 3 in GF(2^8), q through their inverses
        int p = 1;
        int q = 1;
        do {
            // Multiplies p by 3 in GF(2^8): p XOR 2p, with 0x1b folded in when the top bit of p
            // carries out.
            p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1b : 0)) & 0xff;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xff;
            if ((q & 0x80) != 0) {
                q ^= 0x09;
            }
            // The FIPS-197 affine map: q XORed with its left rotations by 1 to 4 bits, then XORed
            // with 0x63.
            int affine = q ^ rotate(q, 1) ^ rotate(q, 2) ^ rotate(q, 3) ^ rotate(q, 4);
            SBOX[p] = (byte) (affine ^ 0x63);
        } while (p != 1);
        SBOX[0] = 0x63;
        for (int i = 0; i < 256; i++) {
            // Valid because SBOX is a permutation of 0..255.
            INV_SBOX[SBOX[i] & 0xff] = (byte) i;
        }
    }

    private byte[] roundKeys;
    private int rounds;
    private boolean initialized;

    int getBlockSize() {
        return 16;
    }

    void setKey(Key key) throws InvalidKeyException {
        byte[] raw = key.getEncoded();
        if (!"RAW".equalsIgnoreCase(key.getFormat()) || raw == null
            || (raw.length != 16 && raw.length != 24 && raw.length != 32)) {
            throw new InvalidKeyException("AES needs a RAW key of 16, 24 or 32 bytes");
        }
        // The key length in 32-bit words gives the round count: 4 words give 10 rounds, 6 give 12,
        // 8 give 14.
        int words = raw.length / 4;
        rounds = words + 6;
        // One 16-byte key per round plus the initial one: 176, 208 or 240 bytes. The raw key fills
        // the first words.
        roundKeys = new byte[16 * (rounds + 1)];
        System.arraycopy(raw, 0, roundKeys, 0, raw.length);
        int rcon = 1;
        // i is a byte offset and i / 4 the word index. For a 16-byte key, the first derived word
        // is i = 16, word 4.
        for (int i = raw.length; i < roundKeys.length; i += 4) {
            byte[] word = {roundKeys[i - 4], roundKeys[i - 3], roundKeys[i - 2], roundKeys[i - 1]};
            // Every words-th word takes RotWord, SubWord and the round constant. For a 16-byte key
            // these are words 4, 8, ..., 40.
            if (i / 4 % words == 0) {
                word = new byte[] {word[1], word[2], word[3], word[0]};
                substitute(word, SBOX);
                word[0] ^= rcon;
                // rcon doubles in GF(2^8): 1, 2, 4, ..., 0x80, then 0x1b and 0x36. Ten steps cover
                // AES-128's ten constants.
                rcon = multiply(rcon, 2);
            } else if (words > 6 && i / 4 % words == 4) {
                substitute(word, SBOX);
            }
            for (int j = 0; j < 4; j++) {
                // Each new word is the word one key length back XOR the transformed word: for a
                // 16-byte key, bytes 16..19 come from bytes 0..3.
                roundKeys[i + j] = (byte) (roundKeys[i + j - raw.length] ^ word[j]);
            }
        }
        // A new key leaves the engine unusable until markInitialized, even if it was ready before.
        initialized = false;
    }

    /** Marks the key set by setKey as ready for use. */
    void markInitialized() {
        initialized = true;
    }

    void encrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException {
        byte[] state = block(input, inputOffset, inputLen);
        addRoundKey(state, 0);
        for (int round = 1; round <= rounds; round++) {
            substitute(state, SBOX);
            shiftRows(state, 1);
            if (round != rounds) {
                // The final round omits MixColumns, as FIPS-197 requires; removing the check gives
                // wrong ciphertext.
                mixColumns(state, MIX);
            }
            addRoundKey(state, round);
        }
        System.arraycopy(state, 0, output, outputOffset, 16);
    }

    void decrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException {
        byte[] state = block(input, inputOffset, inputLen);
        // The inverse cipher runs the round keys backwards, starting from the last one.
        addRoundKey(state, rounds);
        for (int round = rounds - 1; round >= 0; round--) {
            shiftRows(state, 3);
            substitute(state, INV_SBOX);
            addRoundKey(state, round);
            if (round != 0) {
                // The inverse MixColumns comes after each round key except the first, mirroring
                // the skipped mix in encryption's last round.
                mixColumns(state, INV_MIX);
            }
        }
        System.arraycopy(state, 0, output, outputOffset, 16);
    }

    private byte[] block(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException {
        // An engine keyed by setKey without markInitialized, or never keyed, fails here with an
        // unchecked exception.
        if (!initialized) {
            throw new IllegalStateException("AES engine used before its key was set");
        }
        if (inputLen != 16) {
            // Exactly one block per call; chaining of longer data is left to the modes.
            throw new IllegalBlockSizeException("AES takes one 16-byte block, not " + inputLen);
        }
        byte[] state = new byte[16];
        System.arraycopy(input, inputOffset, state, 0, 16);
        return state;
    }

    private void addRoundKey(byte[] state, int round) {
        for (int i = 0; i < 16; i++) {
            state[i] ^= roundKeys[16 * round + i];
        }
    }

    private static void substitute(byte[] bytes, byte[] box) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = box[bytes[i] & 0xff];
        }
    }

    /** Rotates row r left by r * step columns: step 1 shifts, step 3 undoes it. */
    private static void shiftRows(byte[] state, int step) {
        // A snapshot is needed because rows are rewritten from positions that may already have
        // changed.
        byte[] old = state.clone();
        for (int r = 1; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // Row 0 is skipped. With step 1, row 1 takes from column c + 1, a left rotation;
                // with step 3 it takes from column c - 1 mod 4, which undoes it.
                state[r + 4 * c] = old[r + 4 * ((c + r * step) % 4)];
            }
        }
    }

    /** Multiplies each column by the circulant matrix whose first row is m. */
    private static void mixColumns(byte[] state, int[] m) {
        for (int c = 0; c < 16; c += 4) {
            // The column is copied first, since its four bytes are overwritten while still needed.
            byte[] column = {state[c], state[c + 1], state[c + 2], state[c + 3]};
            for (int r = 0; r < 4; r++) {
                int sum = 0;
                for (int j = 0; j < 4; j++) {
                    // Row r uses m rotated right by r: row 0 is 2a0 ^ 3a1 ^ a2 ^ a3, row 1 is a0 ^
                    // 2a1 ^ 3a2 ^ a3.
                    sum ^= multiply(column[j] & 0xff, m[(j - r + 4) % 4]);
                }
                state[c + r] = (byte) sum;
            }
        }
    }

    private static int multiply(int a, int b) {
        int product = 0;
        for (; b != 0; b >>= 1) {
            if ((b & 1) != 0) {
                // Shift-and-add: the current a is added for each set bit of b, from the lowest bit
                // up.
                product ^= a;
            }
            // Doubles a and reduces by the polynomial 0x11b whenever bit 8 is set, keeping a
            // within 8 bits. For example, multiply(0x80, 2) gives 0x1b.
            a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0);
        }
        return product;
    }

    private static int rotate(int b, int n) {
        // An 8-bit left rotation for b in 0..255 and n in 1..7; the S-box code uses n from 1 to 4.
        return ((b << n) | (b >> (8 - n))) & 0xff;
    }
}
