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
 * This class implements an RSA private key with CRT parameters.
 *
 */
 

public final class RSAPrivateCrtKey extends PrivateKeyInfo
                             implements java.security.interfaces.RSAPrivateCrtKey, 
                             Serializable
{

    static final long serialVersionUID = 4979297236007557055L;

    private BigInteger version = BigInteger.ZERO;
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    /**
     * Creates a RSA private key with the specified CRT parameters.
     * <P>
     * <P>When this constructor is called, it will produce an
     * RSA Private Key based on the parameters passed in.  It does not perform
     * any type of additional key generation. The parameters should be 
     * correctly-formatted integers, as per the PKCS#1 specification.  Some
     * of the parameters may be zero; these will be 
     * calculated from the other provided parameters.
     * <P>
     * @param modulus The modulus parameter, a BigInteger.
     * @param privateExponent The Private Exponent d paramter, a BigInteger.
     * @param publicExponent The Public Exponent e parameter, a BigInteger.
     * @param primeP The prime p parameter, a BigInteger.
     * @param primeQ The prime q parameter, a BigInteger.
     * @param primeExponentP The prime exponent P paramter, a BigInteger.
     * @param primeExponentQ The prime exponent Q parameter, a BigInteger.
     * @param crtCoefficient the CRT coefficient parameter, a BigInteger.
     * @exception java.security.InvalidKeyException Thrown if the parameters
     *            cannot be completed or encoded.
     */

    RSAPrivateCrtKey(
        BigInteger modulus, BigInteger privateExponent, 
        BigInteger publicExponent, BigInteger primeP, BigInteger primeQ, 
        BigInteger primeExponentP, BigInteger primeExponentQ, 
        BigInteger crtCoefficient)
    throws InvalidKeyException {
        DerValue[] encoder = null;
        DerOutputStream derKey = null;
        /* Set the algorithm ID as defined in PKCS#1 */
        this.algid = new AlgIdRSA();
        /* Create byte array of the modulus */
        byte nb[] = (modulus.compareTo(BigInteger.ZERO)==0) ? null :
                               modulus.toByteArray();
        /* Create byte array of the Private Exponent d */
        byte db[] = (privateExponent.compareTo(BigInteger.ZERO)==0) ? null :
                                privateExponent.toByteArray();
        /* Create byte array of the Public Exponent e */
        byte eb[] = (publicExponent.compareTo(BigInteger.ZERO)==0) ? null :
                                publicExponent.toByteArray();
        /* Create byte array of the prime P */
        byte pb[] = (primeP.compareTo(BigInteger.ZERO)==0) ? null :
                                primeP.toByteArray();
        /* Create byte array of the prime Q */
        byte qb[] = (primeQ.compareTo(BigInteger.ZERO)==0) ? null :
                                primeQ.toByteArray();
        /* Create byte array of the prime exponent P */
        byte ep[] = (primeExponentP.compareTo(BigInteger.ZERO)==0) ? null :
                                primeExponentP.toByteArray();
        /* Create byte array of the prime exonent Q */
        byte eq[] = (primeExponentQ.compareTo(BigInteger.ZERO)==0) ? null :
                                primeExponentQ.toByteArray();
        /* Create byte array of the CRT coefficient */
        byte cr[] = (crtCoefficient.compareTo(BigInteger.ZERO)==0) ? null :
                                crtCoefficient.toByteArray();
        /*
         * Zero-valued parameters are passed as null and are computed
         * from the others.
         */

        byte parameters[][] = { nb, db, eb, pb, qb, ep, eq, cr };

        /*
         * Try automatic completion of the missing parameters
         */
        try {
        completeCrtParams(parameters);
        } catch (Exception ex){ 
            throw new InvalidKeyException(decryptString(",t\u0002K\u001d\u001b5\u000fJ\u001f\u001fy\u0009Q\u0017Oa\u0004@R,G8\u0005\u0002\u000eg\rH\u0017\u001bp\u001eVHO")+ex.getMessage());
        }

        this.modulus = new BigInteger(parameters[0]);
        this.privateExponent = new BigInteger(parameters[1]);
        this.publicExponent = new BigInteger(parameters[2]);
        this.primeP = new BigInteger(parameters[3]);
        this.primeQ = new BigInteger(parameters[4]);
        this.primeExponentP = new BigInteger(parameters[5]);
        this.primeExponentQ = new BigInteger(parameters[6]);
        this.crtCoefficient = new BigInteger(parameters[7]);
        try {
            encoder = new DerValue[9];
            encoder[0] = new DerValue((byte)0x02,version.toByteArray());
            encoder[1] = new DerValue((byte)0x02,this.modulus.toByteArray());
            encoder[2] = new DerValue((byte)0x02,this.publicExponent.toByteArray());
            encoder[3] = new DerValue((byte)0x02,this.privateExponent.toByteArray());
            encoder[4] = new DerValue((byte)0x02,this.primeP.toByteArray());
            encoder[5] = new DerValue((byte)0x02,this.primeQ.toByteArray());
            encoder[6] = new DerValue((byte)0x02,this.primeExponentP.toByteArray());
            encoder[7] = new DerValue((byte)0x02,this.primeExponentQ.toByteArray());
            encoder[8] = new DerValue((byte)0x02,this.crtCoefficient.toByteArray());
            /* Encode the DER sequence */
            derKey = new DerOutputStream();
            derKey.putSequence(encoder);
            this.key = derKey.toByteArray();
            /* Encode the presentation bytes */
            encode();
        } catch (java.io.IOException ioex) { 
            throw new InvalidKeyException(decryptString(",t\u0002K\u001d\u001b5\u0009K\u0011\u0000q\u0009\u0005\u0006\u0007pLw!.5\u001cW\u001b\u0019t\u0018@R\u0004p\u0015\u001fR")+
                ioex.getMessage());
        }
    }


    /**
     * Creates a RSA private key with the specified DER encoding of the key.
     * <P>
     * @param key The DER encoding as a byte array.
     * @exception java.security.InvalidKeyException thrown if there is an error
     *            parsing the DER encoding of the key.
     */
    RSAPrivateCrtKey(byte[] key)  throws InvalidKeyException {
        try{
            decode(key);
        } catch (java.io.IOException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Returns the modulus of this RSA private key.
     * <P>
     * @return the modulus, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateCrtKeySpec
     */
    public BigInteger getModulus() {
        return modulus;
    }

    /**
     * Gets the private exponent of this RSA private key.
     * <P>
     * @return the private exponent, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateCrtKeySpec
     */
    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    /**
     * Gets the public exponent of this RSA private key.
     * <P>
     * @return the public exponent, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateCrtKeySpec
     */
    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    /**
     * Gets the first prime number p of this RSA private key. 
     * <P>
     * @return the first prime number prime p, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateCrtKeySpec
     */
    public BigInteger getPrimeP() {
        return primeP;
    }

    /**
     * Gets the second prime number q of this RSA private key. 
     * <P>
     * @return the second prime number prime q, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateCrtKeySpec
     */
    public BigInteger getPrimeQ() {
        return primeQ;
    }

    /**
     * Gets the first prime exponent number of this RSA private key. 
     * <P>
     * @return the first prime exponent, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateCrtKeySpec
     */
    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    /**
     * Gets the second prime exponent number of this RSA private key. 
     * <P>
     * @return the second prime exponent, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateCrtKeySpec
     */
    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    /**
     * Gets the CRT coefficient of this RSA private key. 
     * <P>
     * @return the CRT coefficient, a BigInteger.
     * @see RSAKeyPairGenerator
     * @see java.security.spec.RSAPrivateCrtKeySpec
     */
    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    /**
     * Returns a string representation of this RSA private key.
     * <P>
     * @return the a string representation of this RSA private key, a String.
     */
    public String toString() {
        String provider;
        if (Security.getProvider(decryptString("&W!o1*S%u!")) == null)
            provider=decryptString("=F-\u0005\u0002\u001d|\u001aD\u0006\n5/w&O~\u0009\\");
        else
            provider=decryptString("&W!o1*S%u!OG?dR\u001fg\u0005S\u0013\u001bpLf ;5\u0007@\u000b");
        return new StringBuffer(provider)
            .append(decryptString("U\u001f"))
            .append(decryptString("\u0002z\u0008P\u001e\u001afV\u0005"))
            .append(modulus.toString())
            .append("\n")
            .append(decryptString("\u001f`\u000eI\u001b\u000c5\u0009]\u0002\u0000{\u0009K\u0006U5"))
            .append(publicExponent.toString())
            .append("\n")
            .toString();
    }

    /**
     * Parses the bit string of this RSA private key.
     * <P>
     * @exception java.io.IOException thrown if there is an error
     *            parsing the key.
     */
    protected void parseKeyBits() throws IOException
    {    
        DerValue encoded = null;
        /* Parse the DER-encoded byte array */
        try {
            encoded = new DerValue(key);
            version = encoded.getData().getInteger();
            modulus = encoded.getData().getInteger();
            publicExponent = encoded.getData().getInteger();
            privateExponent = encoded.getData().getInteger();
            primeP = encoded.getData().getInteger();
            primeQ = encoded.getData().getInteger();
            primeExponentP = encoded.getData().getInteger();
            primeExponentQ = encoded.getData().getInteger();
            crtCoefficient = encoded.getData().getInteger();
            if (encoded.getData().available() != 0)
                throw new IOException(decryptString("*m\u0018W\u0013Oq\rQ\u0013Ot\u0018\u0005\u0006\u0007pL@\u001c\u000b5\u0003CR\u001b}\u0009\u0005 <TLU\u0000\u0006c\rQ\u0017O~\u0009\\"));
        } catch (Exception e) {
            throw new IOException(decryptString(",t\u0002K\u001d\u001b5\u001cD\u0000\u001cpLQ\u001a\n5>v3Oe\u001eL\u0004\u000ea\u0009\u00051=ALN\u0017\u0016/L")+ e.getMessage());
        }
    }

    /**
     * A utility routine to complete missing RSA key parameters from the
     * ones that are given.
     * <P>
     * @param params The array of parameters, as byte arrays to complete.
     *        Items in the array which have been marked as Null should
     *        be filled in when the function returns.
     */
    private static void completeCrtParams(byte[][] params)
    {
        BigInteger[] paramValues = new BigInteger[8];
        int i;
        for (i=0;i<8;i++){
            if (params[i]!=null)
                paramValues[i]= new BigInteger(1,params[i]);
        }
        if (paramValues[3].compareTo(paramValues[4]) < 0) {
            BigInteger tmp = paramValues[3];
            paramValues[3] = paramValues[4];
            paramValues[4] = tmp;
            tmp = paramValues[5];
            paramValues[5] = paramValues[6];
            paramValues[6] = tmp; 
            paramValues[7] =  null;
        }
        if (paramValues[7] == null)
            paramValues[7] = paramValues[4].modInverse(paramValues[3]);
        if (paramValues[0] == null)
            paramValues[0] = paramValues[3].multiply(paramValues[4]);
        if (paramValues[1] == null)
            paramValues[1] = paramValues[2].modInverse(
                paramValues[3].subtract(BigInteger.ONE).multiply(
                    paramValues[4].subtract(BigInteger.ONE)));
        if (paramValues[5] == null)
            paramValues[5] = paramValues[1].remainder(
                paramValues[3].subtract(BigInteger.ONE));
        if (paramValues[6] == null)
            paramValues[6] = paramValues[1].remainder(
                paramValues[4].subtract(BigInteger.ONE));
        for (i=0;i<8;i++){
            params[i]= paramValues[i].toByteArray();
        }
    }

    /**
     * This method overwrites the key fields with zeros.
     */
    public void zeroize() {
        modulus = BigInteger.ZERO;
        publicExponent = BigInteger.ZERO;
        privateExponent = BigInteger.ZERO;
        primeP = BigInteger.ZERO;
        primeQ = BigInteger.ZERO;
        primeExponentP = BigInteger.ZERO;
        primeExponentQ = BigInteger.ZERO;
        crtCoefficient = BigInteger.ZERO;
    }


    /**
     * This is a finalize method, which zeroizes the key material upon GC.
     * <P>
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
                xor_value = 111;
                break;
            case 1:
                xor_value = 21;
                break;
            case 2:
                xor_value = 108;
                break;
            case 3:
                xor_value = 37;
                break;
            default:
                xor_value = 114;
                break;
            }
            inarray[loop_ndx] ^= xor_value;
            loop_ndx++;
        } while (loop_ndx < inarray.length);
        
        return new String(inarray);
    }

}
