/*
 * Lets callers read a mode's IV and rewind its chaining register.
 */
package com.ibm.crypto.fips.provider;

/**
 * A mode of operation that chains blocks through a register started from
 * an IV.
 */
interface FeedbackCipher {

    byte[] getIV();

    /** Sets the register back to the IV. */
    void reset();
}
