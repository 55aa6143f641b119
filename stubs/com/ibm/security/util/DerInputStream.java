/*
 * Stand-in for the DER input stream of the maker's own JDK, which this JDK
 * lacks: reads DER values one after another from a byte array, with the
 * coding handed to BouncyCastle's ASN.1 classes. Only the members the
 * project calls.
 */
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class DerInputStream {

    private final ByteArrayInputStream in;

    public DerInputStream(byte[] data) {
        in = new ByteArrayInputStream(data);
    }

    public DerValue getDerValue() throws IOException {
        return new DerValue(in);
    }

    public BigInteger getInteger() throws IOException {
        return next(ASN1Integer.class).getValue();
    }

    public byte[] getBitString() throws IOException {
        return next(ASN1BitString.class).getOctets();
    }

    public byte[] getOctetString() throws IOException {
        return next(ASN1OctetString.class).getOctets();
    }

    public ObjectIdentifier getOID() throws IOException {
        return new ObjectIdentifier(next(ASN1ObjectIdentifier.class).getId());
    }

    public int available() {
        return in.available();
    }

    public void reset() {
        in.reset();
    }

    private <T extends ASN1Primitive> T next(Class<T> type) throws IOException {
        ASN1Primitive value = new ASN1InputStream(in).readObject();
        if (!type.isInstance(value)) {
            throw new IOException("expected a DER " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
