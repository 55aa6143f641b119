/*
 * Computes and checks RSA signatures with EMSA-PKCS1-v1_5 padding over SHA-1. initSign or
 * initVerify picks the exponent and clears the digest; update feeds data; sign or verify pads the
 * digest to the modulus length and runs one modular exponentiation. Each sign or verify consumes
 * the digest, so another message needs only new updates.
 */
package com.ibm.crypto.fips.provider;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Arrays;

/**
 * PKCS#1 v1.5 signatures over a SHA-1 digest, as the key pair generator's
 * pairwise test uses them.
 */
final class SHA1withRSA {

    // DER of DigestInfo { AlgorithmIdentifier { sha1, NULL }, OCTET STRING of 20 bytes }, before the digest
    private static final byte[] DIGEST_INFO = {
        0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    private final MessageDigest digest;
    private BigInteger modulus;
    private BigInteger exponent;

    SHA1withRSA() throws NoSuchAlgorithmException {
        digest = MessageDigest.getInstance("SHA-1");
    }

    void initSign(PrivateKey key) {
        // Only java.security.interfaces RSA keys are accepted; any other key type fails with
        // ClassCastException.
        java.security.interfaces.RSAPrivateKey rsaKey = (java.security.interfaces.RSAPrivateKey) key;
        init(rsaKey.getModulus(), rsaKey.getPrivateExponent());
    }

    void initVerify(PublicKey key) {
        java.security.interfaces.RSAPublicKey rsaKey = (java.security.interfaces.RSAPublicKey) key;
        init(rsaKey.getModulus(), rsaKey.getPublicExponent());
    }

    private void init(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
        // Clears data left by an earlier message, so each init starts a new signature.
        digest.reset();
    }

    void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    byte[] sign() throws SignatureException {
        // The padded block as an unsigned number, raised to the private exponent, then returned at
        // the modulus length.
        return toBytes(new BigInteger(1, encodedDigest()).modPow(exponent, modulus));
    }

    boolean verify(byte[] signature) throws SignatureException {
        // The signature is read as unsigned; a value at or above the modulus fails verification
        // rather than being reduced.
        BigInteger s = new BigInteger(1, signature);
        byte[] expected = encodedDigest();
        // The recovered block must equal, byte for byte, the one built here; both are exactly as
        // long as the modulus.
        return s.compareTo(modulus) < 0 && Arrays.equals(toBytes(s.modPow(exponent, modulus)), expected);
    }

    /** 00 01 FF..FF 00 DigestInfo, as long as the modulus. */
    private byte[] encodedDigest() throws SignatureException {
        byte[] hash = digest.digest();
        // The block is as long as the modulus in bytes: 128 for a 1024-bit key.
        byte[] block = new byte[(modulus.bitLength() + 7) / 8];
        // The 15-byte prefix and 20-byte hash sit at the end; for a 128-byte block, infoStart is
        // 128 - 15 - 20 = 93.
        int infoStart = block.length - DIGEST_INFO.length - hash.length;
        // The minimum of 11 leaves at least eight 0xFF bytes, so the modulus must be at least 46
        // bytes.
        if (infoStart < 11) {
            throw new SignatureException("the key is too short for a SHA-1 signature");
        }
        block[1] = 1;
        // Fills bytes 2 up to infoStart - 2. Byte infoStart - 1 stays zero as the separator and
        // byte 0 as the leading zero; for infoStart 93, bytes 2..91 are 0xFF.
        Arrays.fill(block, 2, infoStart - 1, (byte) 0xff);
        System.arraycopy(DIGEST_INFO, 0, block, infoStart, DIGEST_INFO.length);
        System.arraycopy(hash, 0, block, block.length - hash.length, hash.length);
        return block;
    }

    private byte[] toBytes(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] block = new byte[(modulus.bitLength() + 7) / 8];
        // toByteArray may add a sign byte, which the copy drops, and a short value is left-padded
        // with zeros; the result always has the modulus length.
        int length = Math.min(bytes.length, block.length);
        System.arraycopy(bytes, bytes.length - length, block, block.length - length, length);
        return block;
    }
}
