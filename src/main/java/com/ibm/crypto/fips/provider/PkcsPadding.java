/*
 * Adds and removes PKCS#5 padding for a fixed block size. padLength always gives 1 to blockSize
 * bytes, so unpad can always find at least one pad byte at the end. unpad reports bad padding with
 * -1 rather than an exception, and the caller must check for it.
 */
package com.ibm.crypto.fips.provider;

import java.util.Arrays;

/**
 * PKCS#5 padding: n bytes, each of value n, up to the next block boundary.
 */
final class PkcsPadding implements Padding {

    private final int blockSize;

    PkcsPadding(int blockSize) {
        this.blockSize = blockSize;
    }

    public int padLength(int len) {
        // Data already on a block boundary still gets a full block: with blockSize 16, len 32
        // gives 16 and len 20 gives 12.
        return blockSize - len % blockSize;
    }

    public void padWithLen(byte[] in, int off, int len) {
        Arrays.fill(in, off, off + len, (byte) len);
    }

    public int unpad(byte[] in, int off, int len) {
        // The last byte gives the pad length; empty data gives 0, which the next check rejects.
        int padLen = len == 0 ? 0 : in[off + len - 1] & 0xff;
        // Rejects 0, any length over the block size, and any length over the data, so the check
        // below never reads before off.
        if (padLen < 1 || padLen > blockSize || padLen > len) {
            return -1;
        }
        for (int i = off + len - padLen; i < off + len; i++) {
            if (in[i] != (byte) padLen) {
                return -1;
            }
        }
        // For example, 32 bytes ending in four bytes of value 4 give 28.
        return len - padLen;
    }
}
