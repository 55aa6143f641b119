/*
 * Holds an RSA modulus and public exponent together with their X.509 encoding, built from numbers
 * or parsed from bytes. encodeX509 wraps key bits with an algorithm identifier and is shared with
 * DSAPublicKey. The encoding is fixed at construction and handed out only as copies.
 */
package com.ibm.crypto.fips.provider;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgIdRSA;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;

/**
 * An RSA public key, encoded as an X.509 SubjectPublicKeyInfo whose key
 * bits are the PKCS#1 RSAPublicKey sequence of modulus and exponent.
 */
public final class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

    static final long serialVersionUID = 1L;

    private BigInteger modulus;
    private BigInteger publicExponent;
    private byte[] encoded;

    RSAPublicKey(BigInteger modulus, BigInteger publicExponent) throws InvalidKeyException {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        try {
            DerOutputStream keyBits = new DerOutputStream();
            // Each INTEGER is written with tag 0x02 over BigInteger.toByteArray. That array is
            // two's complement, so a modulus with its top bit set keeps the leading zero byte that
            // marks it positive.
            keyBits.putSequence(new DerValue[] {
                new DerValue((byte) 0x02, modulus.toByteArray()),
                new DerValue((byte) 0x02, publicExponent.toByteArray())});
            encoded = encodeX509(new AlgIdRSA(), keyBits.toByteArray());
        } catch (IOException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    RSAPublicKey(byte[] x509) throws InvalidKeyException {
        try {
            DerValue info = new DerValue(x509);
            // Another algorithm is rejected here. This InvalidKeyException is thrown directly; the
            // catch below handles only DER IOExceptions.
            if (!AlgorithmId.parse(info.getData().getDerValue()).getName().equals("RSA")) {
                throw new InvalidKeyException("not an RSA public key");
            }
            // The bit string holds the DER sequence of the two integers, which is parsed again to
            // read them in order: modulus, then exponent.
            DerInputStream keyBits = new DerValue(info.getData().getBitString()).getData();
            modulus = keyBits.getInteger();
            publicExponent = keyBits.getInteger();
            // Copied so that changes to the caller's array do not reach this key.
            encoded = x509.clone();
        } catch (IOException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /** The X.509 SubjectPublicKeyInfo of an algorithm and its key bits. */
    static byte[] encodeX509(AlgorithmId algid, byte[] keyBits) throws IOException {
        DerOutputStream contents = new DerOutputStream();
        algid.encode(contents);
        contents.putBitString(keyBits);
        DerOutputStream out = new DerOutputStream();
        // The identifier and the bit string are wrapped in one outer SEQUENCE, which forms the
        // whole SubjectPublicKeyInfo.
        out.write(DerValue.tag_Sequence, contents);
        return out.toByteArray();
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    /** Overwrites the key fields with zeros. */
    public void zeroize() {
        // Afterwards getModulus and getPublicExponent return zero.
        modulus = BigInteger.ZERO;
        publicExponent = BigInteger.ZERO;
    }
}
