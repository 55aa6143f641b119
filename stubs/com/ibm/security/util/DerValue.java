/*
 * Stand-in for the DER value class of the maker's own JDK, which this JDK
 * lacks: one tag-length-contents value, with the coding handed to
 * BouncyCastle's ASN.1 classes. Only the members the project calls.
 */
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public class DerValue {

    public static final byte tag_Null = 0x05;
    public static final byte tag_Sequence = 0x30;
    private static final byte tag_OctetString = 0x04;

    private final byte[] encoding;
    // one stream over the contents, shared by every getData() call
    private final DerInputStream data;

    public DerValue(byte tag, byte[] value) throws IOException {
        this(retagged(new DEROctetString(value).getEncoded(), tag));
    }

    public DerValue(byte[] encoded) throws IOException {
        this(new ByteArrayInputStream(encoded));
    }

    public DerValue(InputStream in) throws IOException {
        ASN1Primitive value = new ASN1InputStream(in).readObject();
        if (value == null) {
            throw new IOException("no DER value to read");
        }
        encoding = value.getEncoded(ASN1Encoding.DER);
        // read the same length and contents back as an octet string
        ASN1Primitive contents = ASN1Primitive.fromByteArray(retagged(encoding, tag_OctetString));
        data = new DerInputStream(ASN1OctetString.getInstance(contents).getOctets());
    }

    private static byte[] retagged(byte[] encoded, byte tag) {
        byte[] copy = encoded.clone();
        copy[0] = tag;
        return copy;
    }

    public byte getTag() {
        return encoding[0];
    }

    public DerInputStream getData() {
        return data;
    }

    public DerInputStream toDerInputStream() {
        return data;
    }

    public byte[] toByteArray() {
        return encoding.clone();
    }
}
