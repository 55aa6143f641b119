package com.ibm.crypto.fips.provider;

import com.ibm.security.pkcs8.PrivateKeyInfo;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgIdRSA;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Security;

/**
 * This class implements an RSA private key given by its modulus and
 * private exponent.
 *
 */


public final class RSAPrivateKey extends PrivateKeyInfo
                          implements java.security.interfaces.RSAPrivateKey,
                          Serializable {
    static final long serialVersionUID = -5387735831354112582L;

    private BigInteger modulus;
    private BigInteger privateExponent;

    
    RSAPrivateKey(BigInteger mod, BigInteger exp)
    throws InvalidKeyException {
        /* The DER encoding of the key */
        DerValue[] encoder;
        /* Used to create the DER output stream */
        DerOutputStream derKey;
        /* Set the algorithm ID as defined in PKCS#1 */
        algid = new AlgIdRSA();
        modulus = mod;
        privateExponent = exp;
        /* Create the DER output stream */
        try {
            encoder = new DerValue[2];
            encoder[0] = new DerValue((byte)0x02, mod.toByteArray());
            encoder[1] = new DerValue((byte)0x02, exp.toByteArray());
            derKey = new DerOutputStream();
            derKey.putSequence(encoder);
            this.key = derKey.toByteArray();
            encode();
        } catch (java.io.IOException ioex) {
            throw new InvalidKeyException(decryptString("0k\u000ed\u0010\u0007*\u0005d\u001c\u001cn\u0005*\u000b\u001bo@X,2*\u0010x\u0016\u0005k\u0014o_\u0018o\u00190_")+
                ioex.getMessage());
        }
    }

    RSAPrivateKey(byte[] key)  throws InvalidKeyException {
        try{
           decode(key);
        } catch (java.io.IOException e){
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Returns the modulus of this RSA private key.
     * <P>
     * @return the modulus, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateKeySpec
     */
    public BigInteger getModulus() {
        return modulus;
    }


    /**
     * Gets the private exponent of this RSA private key.
     * <P>
     * @return the private exponent, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateKeySpec
     */
    public BigInteger getPrivateExponent() {
        return privateExponent;
    }


    /**
     * Returns a string representation of this RSA private key.
     * <P>
     * @return the a string representation of this RSA private key, a String.
     */
    public String toString() {
        String provider;
        if (Security.getProvider(decryptString(":H-@<6L)Z,")) 
                == null)
            provider=decryptString("!Y!*\u000f\u0001c\u0016k\u000b\u0016*\u000bo\u0006");
        else
            provider=decryptString(":H-@<6L)Z,SX3K_\u0003x\u0009|\u001e\u0007o@a\u001a\n");
        return new StringBuffer(provider)
            .append(decryptString("I\u0000"))
            .append(decryptString("\u001ee\u0004\u007f\u0013\u0006yZ*"))
            .append(modulus.toString())
            .append("\n")
            .toString();
    }


    /**
     * Parses the bit string of this RSA private key.
     * <P>
     * @exception java.io.IOException thrown if there is an error
     *            parsing the key.
     */
    protected void parseKeyBits() throws IOException {
        /* Only used when parsing the key properties */
        DerValue encoded = null;
        try {
            // Create a DER value based on the encoding
            encoded = new DerValue(key);
            modulus = encoded.getData().getInteger();
            privateExponent = encoded.getData().getInteger();
            if (encoded.getData().available() != 0)
                throw new IOException(decryptString("6r\u0014x\u001eSn\u0001~\u001eSk\u0014*\u000b\u001bo@o\u0011\u0017*\u000fl_\u0007b\u0005*- K@z\r\u001a|\u0001~\u001aSa\u0005s"));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * This method overwrites the key fields with zeros.
     *
     */
    public void zeroize() {
        modulus = BigInteger.ZERO;
        privateExponent = BigInteger.ZERO;
    }

    /**
     * This is a finalize method, which zeroizes the key material upon
     * garbage collection.
     */
    protected void finalize() {
        zeroize();
    }


    /**
     * This routine descrambles an obfuscated string by XORing each
     * character with a repeating five-value key.
     * <p>
     * @param str the string to be descrambled
     * @return the descrambled string
     */
    private static String decryptString(String str) {
        char[] inarray = str.toCharArray();
        int loop_ndx = 0;
        do {
            int xor_value;
            switch (loop_ndx % 5) {
            case 0:
                xor_value = 115;
                break;
            case 1:
                xor_value = 10;
                break;
            case 2:
                xor_value = 96;
                break;
            case 3:
                xor_value = 10;
                break;
            default:
                xor_value = 127;
                break;
            }
            inarray[loop_ndx] ^= xor_value;
            loop_ndx++;
        } while (loop_ndx < inarray.length);
        
        return new String(inarray);
    }

}
