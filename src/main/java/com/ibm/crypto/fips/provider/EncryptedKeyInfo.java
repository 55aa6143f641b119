/*
 * Holds a DER SEQUENCE made of an algorithm identifier followed by an octet string of encrypted
 * key bytes. It is built either by parsing an encoding or from its two parts. Parsing keeps a copy
 * of the input as the cached encoding, while the parts constructor leaves the cache unset so
 * getEncoded builds it on first call. Byte arrays are cloned on the way in and out, and equality
 * compares the encodings byte by byte.
 */
package com.ibm.crypto.fips.provider;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;

class EncryptedKeyInfo {
    private AlgorithmId algorithm;
    private byte[] encryptedData;

    private byte[] encodedCache;
    
    public EncryptedKeyInfo(byte[] encoded) throws IOException {
        if (encoded == null) {
            throw new IllegalArgumentException(xorText(""));
        }
        DerValue val = new DerValue(encoded);
        if (val.getTag() != DerValue.tag_Sequence) {
            throw new IOException(xorText(""));
        }
        algorithm = AlgorithmId.parse(val.getData().getDerValue());
        encryptedData = val.getData().getOctetString();
        // Any bytes left inside the sequence after the octet string are rejected.
        if (val.getData().available() != 0) {
            throw new IOException(xorText(""));
        }
        // Caching the caller's exact bytes makes getEncoded return the input as given rather than
        // a re-encoding.
        encodedCache = encoded.clone();
    }
    
    public EncryptedKeyInfo(AlgorithmId algorithm,
                            byte[] encryptedData) {
        this.algorithm = algorithm;
        this.encryptedData = encryptedData.clone();
    }

    public AlgorithmId getAlgorithmId() {
        return algorithm;
    }
    
    public byte[] getEncryptedData() {
        return encryptedData.clone();
    }

    public byte[] getEncoded() throws IOException {
        // The encoding is built on the first call and reused afterwards.
        if (encodedCache == null) {
            DerOutputStream out = new DerOutputStream();
            DerOutputStream tmp = new DerOutputStream();

            algorithm.encode(tmp);
            tmp.putOctetString(encryptedData);

            // Writing tmp under the SEQUENCE tag wraps the two encoded fields in the outer tag and
            // length.
            out.write(DerValue.tag_Sequence, tmp);
            
            encodedCache = out.toByteArray();
        }

        return encodedCache.clone();
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj instanceof EncryptedKeyInfo) == false)
            return false;
        try {
            byte b1[] = this.getEncoded();
            byte b2[] = ((EncryptedKeyInfo)obj).getEncoded();
            // Comparing lengths first lets the loop index b2 with b1's indices.
            if (b1.length != b2.length) return false;
            for (int i=0; i<b1.length; i++)
                if (b1[i] != b2[i])
                    return false;
        }
        catch (IOException ie) {
            // If either side fails to encode, the two objects count as unequal.
            return false;
        }
         return true;                
    }

    /**
     * Reverses a per-character XOR. Character i is XORed with k[i % 5], so the five-element key
     * repeats along the string. The flag alternates between a bounds check and one XOR step.
     */
    private static String xorText(String x) {
        char[] p = x.toCharArray();
        char[] k = {17, 11, 75, 24, 55};
        int n = p.length;
        int i = 0;
        boolean isLoopOnce = n > 1;
        while (true) {
            if (isLoopOnce) {
                if (i >= n) {
                    return new String(p);
                    }
                isLoopOnce = false;
            } else {
                p[i] = (char) (p[i] ^ k[i % 5]);
                i += 1;
                isLoopOnce = n != 0;
            }
        }
    }
}
