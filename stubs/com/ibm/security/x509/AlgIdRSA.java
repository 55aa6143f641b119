/*
 * Stand-in for the RSA algorithm identifier of the maker's own JDK, which
 * this JDK lacks: rsaEncryption (PKCS#1) with NULL parameters.
 */
package com.ibm.security.x509;

import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

public class AlgIdRSA extends AlgorithmId {

    public AlgIdRSA() {
        super(new ObjectIdentifier("1.2.840.113549.1.1.1"), new byte[] {DerValue.tag_Null, 0});
    }
}
