/*
 * Stand-in for the algorithm identifier class of the maker's own JDK, which
 * this JDK lacks: an X.509 AlgorithmIdentifier, an OID with its optional
 * DER-encoded parameters. Only the members the project calls.
 */
package com.ibm.security.x509;

import java.io.IOException;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

public class AlgorithmId {

    private final ObjectIdentifier oid;
    private final byte[] params;

    public AlgorithmId(ObjectIdentifier oid, byte[] params) {
        this.oid = oid;
        this.params = params;
    }

    public static AlgorithmId parse(DerValue value) throws IOException {
        if (value.getTag() != DerValue.tag_Sequence) {
            throw new IOException("algorithm identifier is not a sequence");
        }
        DerInputStream in = value.getData();
        ObjectIdentifier oid = in.getOID();
        return new AlgorithmId(oid, in.available() == 0 ? null : in.getDerValue().toByteArray());
    }

    /** The parameters, or null when there are none. */
    public DerValue getParameters() throws IOException {
        return params == null ? null : new DerValue(params);
    }

    public String getName() {
        // Only the RSA and DSA identifiers get a name in this stub; any other OID comes back in
        // dotted form, while the JDK's AlgorithmId maps many more OIDs to standard names.
        switch (oid.toString()) {
            case "1.2.840.113549.1.1.1":
                return "RSA";
            case "1.2.840.10040.4.1":
                return "DSA";
            default:
                return oid.toString();
        }
    }

    public void encode(DerOutputStream out) throws IOException {
        DerOutputStream contents = new DerOutputStream();
        contents.putOID(oid);
        if (params != null) {
            contents.write(params);
        }
        out.write(DerValue.tag_Sequence, contents);
    }
}
