/*
 * Turns CFB into OFB by changing only the bytes fed back. Since the register then depends only on
 * the IV and key, never on the data, encryption and decryption produce identical output.
 */
package com.ibm.crypto.fips.provider;

/**
 * Output feedback with a unit of 1 to 16 bytes: as cipher feedback, but the
 * encrypted register itself, not the ciphertext, is shifted back into it.
 */
class OfbMode extends CfbMode {

    OfbMode(int unitBytes) {
        super(unitBytes);
    }

    byte feedback(byte in, byte out, byte stream, boolean decrypting) {
        // The keystream byte is fed back whatever the direction, so in and out are ignored.
        return stream;
    }
}
