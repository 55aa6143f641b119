package com.ibm.crypto.fips.provider;

/**
 * A padding scheme for the last block of a block cipher.
 */
interface Padding {

    /** The number of bytes to add to len bytes of data. */
    int padLength(int len);

    /** Writes len bytes of padding into in from off. */
    void padWithLen(byte[] in, int off, int len);

    /** The length of the data without its padding, or a negative number for bad padding. */
    int unpad(byte[] in, int off, int len);
}
