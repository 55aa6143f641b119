/*
 * Stand-in for the PKCS#8 private key base of the maker's own JDK, which
 * this JDK lacks: a PrivateKeyInfo (version 0, algorithm, key octets) whose
 * subclasses set algid and key, or parse key in parseKeyBits().
 */
package com.ibm.security.pkcs8;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

public abstract class PrivateKeyInfo implements PrivateKey {

    protected AlgorithmId algid;
    protected byte[] key;
    private byte[] encodedKey;

    public String getAlgorithm() {
        return algid.getName();
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return encodedKey.clone();
    }

    /** Builds the PKCS#8 encoding from algid and key. */
    public void encode() throws IOException {
        DerOutputStream contents = new DerOutputStream();
        contents.putInteger(BigInteger.ZERO);
        algid.encode(contents);
        contents.putOctetString(key);
        DerOutputStream out = new DerOutputStream();
        out.write(DerValue.tag_Sequence, contents);
        encodedKey = out.toByteArray();
    }

    /** Reads algid and key from a PKCS#8 encoding, then parses the key. */
    public void decode(byte[] encoded) throws IOException {
        DerValue value = new DerValue(encoded);
        DerInputStream in = value.getData();
        if (value.getTag() != DerValue.tag_Sequence || in.getInteger().signum() != 0) {
            throw new IOException("not a version 0 PKCS#8 key");
        }
        algid = AlgorithmId.parse(in.getDerValue());
        key = in.getOctetString();
        encodedKey = encoded.clone();
        parseKeyBits();
    }

    protected abstract void parseKeyBits() throws IOException;
}
