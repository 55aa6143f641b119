/*
 * Holds a DSA public value y with its domain parameters and its X.509 encoding. The numeric
 * constructor encodes y as a DER INTEGER and wraps it with the DSA algorithm identifier through
 * RSAPublicKey.encodeX509. The byte constructor reverses this. algorithm and parameters are static
 * so that DSAPrivateKey writes and reads the same identifier. The encoding is fixed at
 * construction and only copies are handed out.
 */
package com.ibm.crypto.fips.provider;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;

/**
 * A DSA public key, encoded as an X.509 SubjectPublicKeyInfo: the DSA
 * algorithm with its parameters p, q and g, and y as the key bits.
 */
public final class DSAPublicKey implements java.security.interfaces.DSAPublicKey {

    static final long serialVersionUID = 1L;

    private BigInteger y;
    private DSAParameterSpec params;
    private byte[] encoded;

    DSAPublicKey(BigInteger y, BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException {
        this.y = y;
        params = new DSAParameterSpec(p, q, g);
        try {
            DerOutputStream keyBits = new DerOutputStream();
            keyBits.putInteger(y);
            // The SubjectPublicKeyInfo carries p, q and g in the identifier and y inside the bit
            // string.
            encoded = RSAPublicKey.encodeX509(algorithm(params), keyBits.toByteArray());
        } catch (IOException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    DSAPublicKey(byte[] x509) throws InvalidKeyException {
        try {
            DerValue info = new DerValue(x509);
            // The sequence contents are read in order: first the algorithm identifier, whose p, q
            // and g are checked and extracted.
            params = parameters(AlgorithmId.parse(info.getData().getDerValue()));
            // Then the bit string, whose bytes are themselves the DER INTEGER y.
            y = new DerInputStream(info.getData().getBitString()).getInteger();
            // Kept as a copy of the caller's array, and returned exactly as given rather than
            // re-encoded.
            encoded = x509.clone();
        } catch (IOException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /** The DSA algorithm identifier, with p, q and g as its parameters. */
    static AlgorithmId algorithm(DSAParams params) throws IOException {
        DerOutputStream pqg = new DerOutputStream();
        pqg.putInteger(params.getP());
        pqg.putInteger(params.getQ());
        pqg.putInteger(params.getG());
        DerOutputStream sequence = new DerOutputStream();
        // The three INTEGERs are wrapped in one SEQUENCE, which is the parameter field of the
        // identifier.
        sequence.write(DerValue.tag_Sequence, pqg);
        // Pairs the object identifier given here with the encoded p, q, g sequence.
        return new AlgorithmId(new ObjectIdentifier("1.2.840.10040.4.1"), sequence.toByteArray());
    }

    /** The p, q and g of a DSA algorithm identifier. */
    static DSAParameterSpec parameters(AlgorithmId algid) throws IOException {
        DerValue pqg = algid.getParameters();
        // Rejects identifiers for other algorithms, and DSA identifiers without parameters, since
        // a key could not be used without p, q and g.
        if (!algid.getName().equals("DSA") || pqg == null) {
            throw new IOException("not a DSA key with parameters");
        }
        // Arguments are evaluated left to right, so the three integers are read in the written
        // order p, q, g.
        return new DSAParameterSpec(pqg.getData().getInteger(), pqg.getData().getInteger(),
            pqg.getData().getInteger());
    }

    public String getAlgorithm() {
        return "DSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        // A copy each time, so callers cannot alter the stored encoding.
        return encoded.clone();
    }

    public BigInteger getY() {
        return y;
    }

    public DSAParams getParams() {
        return params;
    }
}
