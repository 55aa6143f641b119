/*
 * Holds a DSA private value x with its domain parameters, inside the PKCS#8 structure of the
 * inherited PrivateKeyInfo. Building from numbers fills the inherited algid and key and then
 * encodes. Building from bytes decodes. parseKeyBits recovers params from algid and x from key, so
 * both paths keep the same fields. The DSA algorithm identifier is built and read by
 * DSAPublicKey's static helpers, so public and private keys share one parameter format.
 */
package com.ibm.crypto.fips.provider;

import com.ibm.security.pkcs8.PrivateKeyInfo;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;

/**
 * A DSA private key, encoded as PKCS#8: the DSA algorithm with its
 * parameters p, q and g, and x as the key.
 */
public final class DSAPrivateKey extends PrivateKeyInfo implements java.security.interfaces.DSAPrivateKey {

    static final long serialVersionUID = 1L;

    private BigInteger x;
    private DSAParameterSpec params;

    DSAPrivateKey(BigInteger x, BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException {
        this.x = x;
        params = new DSAParameterSpec(p, q, g);
        try {
            // algid and key are inherited fields and must both be set before encode, which builds
            // the whole PKCS#8 encoding from them.
            algid = DSAPublicKey.algorithm(params);
            DerOutputStream keyBits = new DerOutputStream();
            keyBits.putInteger(x);
            // The private key octets are the DER INTEGER of x.
            key = keyBits.toByteArray();
            encode();
        } catch (IOException e) {
            // DER failures become InvalidKeyException carrying only their message.
            throw new InvalidKeyException(e.getMessage());
        }
    }

    DSAPrivateKey(byte[] pkcs8) throws InvalidKeyException {
        try {
            decode(pkcs8);
        } catch (IOException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void parseKeyBits() throws IOException {
        // Throws IOException when the identifier is not DSA or carries no parameters; the byte
        // constructor turns that into InvalidKeyException.
        params = DSAPublicKey.parameters(algid);
        x = new DerInputStream(key).getInteger();
    }

    public BigInteger getX() {
        return x;
    }

    public DSAParams getParams() {
        return params;
    }
}
