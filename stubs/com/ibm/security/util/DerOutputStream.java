/*
 * Stand-in for the DER output stream of the maker's own JDK, which this JDK
 * lacks: writes DER values one after another, with the coding handed to
 * BouncyCastle's ASN.1 classes. Only the members the project calls.
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;

public class DerOutputStream extends ByteArrayOutputStream {

    public void putInteger(BigInteger value) throws IOException {
        put(new ASN1Integer(value));
    }

    public void putOctetString(byte[] octets) throws IOException {
        put(new DEROctetString(octets));
    }

    public void putBitString(byte[] bits) throws IOException {
        put(new DERBitString(bits));
    }

    public void putOID(ObjectIdentifier oid) throws IOException {
        put(new ASN1ObjectIdentifier(oid.toString()));
    }

    public void putDerValue(DerValue value) throws IOException {
        write(value.toByteArray());
    }

    public void putSequence(DerValue[] values) throws IOException {
        DerOutputStream contents = new DerOutputStream();
        for (DerValue value : values) {
            contents.putDerValue(value);
        }
        write(DerValue.tag_Sequence, contents);
    }

    /** Writes the bytes of contents as one value with the given tag. */
    public void write(byte tag, DerOutputStream contents) throws IOException {
        putDerValue(new DerValue(tag, contents.toByteArray()));
    }

    private void put(ASN1Primitive value) throws IOException {
        write(value.getEncoded(ASN1Encoding.DER));
    }
}
