package com.ibm.crypto.fips.provider;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class RSA extends CipherSpi implements AlgorithmStatus {

    //----------Cipher----------
    private byte inputBytes[] = null;
    private ByteArrayOutputStream inputBuffer;
    private Cipher cipher = null;
    private boolean decryptMode = false;
    private BigInteger modulus;
    private BigInteger exponent;
    private int padding = 0;
    java.security.SecureRandom random = null;

    public RSA() {
        IBMJCEFIPS.ensureLoaded();
        if (!IBMJCEFIPS.isClassVerified(this.getClass())) {
            throw new SecurityException(xorString("\u001dLG<\u0002%EQoA>EQ<\u000f&P\u0002p\u000e(@GxA/VMqA=LG<\u0011;KTu\u0005,V\u0005oA&SL<\u0002&@G"));
        }
    }

    public boolean isFipsApproved() {
        return true;
    }

    // Sets the mode of this cipher. 

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (SelfTest.isFipsRunnable()) {
            checkMode(mode);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    /**
    * Helper - checks the mode of this cipher; only null or " " is accepted. 
    */
    protected void checkMode(String mode) throws NoSuchAlgorithmException {
        if (mode != null && mode.equals(" ")) {
            return;
        } else if (mode != null) {
            throw new NoSuchAlgorithmException(xorString("\u0004KFyA") + mode
                + xorString("iMQ<\u000f&P\u0002o\u00149TMn\u0015,@\u0018<3\u001ae\u0002h\u0000\"AQ<\u000f&\u0004Os\u0005,"));
        }
    }

    // Sets the padding mechanism of this cipher. 
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (SelfTest.isFipsRunnable()) {
            setPadding(padding);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    //Helper - Sets the padding mechanism of this cipher.
    protected void setPadding(String padding) throws NoSuchPaddingException {
        // check for padding
        if (padding.equalsIgnoreCase(xorString("\u0019oaOP\u0019EFx\u0008'C"))) {
            this.padding = 0;
        } else {
            throw new NoSuchPaddingException(xorString("\u0019EFx\u0008'C\u0002") + padding
                + xorString("iMQ<\u000f&P\u0002o\u00149TMn\u0015,@"));
        }
    }

    // Returns the block size (in bytes). 
    protected int engineGetBlockSize() {
        if (SelfTest.isFipsRunnable()) {
            return getBlockSize();
        } else {
            throw new FIPSRuntimeException();
        }
    }

    /**
    * Helper - returns the block size (in bytes). 
    */
    protected int getBlockSize() {
        return 0;
    }

    /**
    * Returns the length in bytes that an output buffer would need to be, 
    * given the specified input length.  
    */
    protected int engineGetOutputSize(int inputLen) {
        if (SelfTest.isFipsRunnable()) {
            return getOutputSize(inputLen);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    //returns the output size (i.e., the modulus length) 
    //the inputLen is ignored
    protected int getOutputSize(int inputLen) {
        return modulus.toByteArray().length;
    }

    /**
    * Returns null; this cipher uses no IV.
    */
    protected byte[] engineGetIV() {
        if (SelfTest.isFipsRunnable()) {
            return null;
        } else {
            throw new FIPSRuntimeException();
        }
    }

    /**
    *  Gets the parameters used with this algorithm.  
    */
    protected AlgorithmParameters engineGetParameters() {
        if (SelfTest.isFipsRunnable()) {
            return null;
        } else {
            throw new FIPSRuntimeException();
        }
    }

    /**
    * Initializes this cipher object with a key and a source of randomness.
    */
    protected void engineInit(int opmode, Key key, java.security.SecureRandom random)
        throws InvalidKeyException {
        if (SelfTest.isFipsRunnable()) {
            initCipher(opmode, key, random);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    /**
    * Helper - initialize this cipher object. 
    */
    protected void initCipher(int opmode, Key key, java.security.SecureRandom random)
        throws InvalidKeyException {
        inputBytes = null;
        inputBuffer = new ByteArrayOutputStream();
        cipher = null;
        this.random = random;
        if (opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE) {
            decryptMode = true;
        } else {
            decryptMode = false;
        }
        if (key == null)
            throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002u\u0012iJWp\r"));
        String algoName = key.getAlgorithm();
        if (!algoName.equals(xorString("\u001bwc")))
            throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002}\r.KPu\u0015!I\u0002u\u0012iJMhA\u001bwc&A") + algoName);

        if (key instanceof PublicKey) {
            if (decryptMode) {
                throw new InvalidKeyException(xorString("\rAAn\u00189PKs\u000fiJGy\u0005:\u0004CrA\u001bwc<\u0011;MT}\u0015,\u0004Iy\u0018"));
            }
            try {
                java.security.interfaces.RSAPublicKey rsaKey
                    = (java.security.interfaces.RSAPublicKey) key;
                modulus = rsaKey.getModulus();
                exponent = rsaKey.getPublicExponent();
            } catch (Exception e) {
                throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002u\u0012iJMhA(J\u0002N2\u0008\u0004Ri\u0003%MA<\n,]"));
            }
        } else if (key instanceof PrivateKey) {
            if (!decryptMode)
                throw new InvalidKeyException(xorString("\u000cJAn\u00189PKs\u000fiJGy\u0005:\u0004CrA\u001bwc<\u0011<FNu\u0002iOGe"));
            try {
                java.security.interfaces.RSAPrivateKey rsaKey
                    = (java.security.interfaces.RSAPrivateKey) key;
                modulus = rsaKey.getModulus();
                exponent = rsaKey.getPrivateExponent();
            } catch (Exception e) {
                throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002u\u0012iJMhA(J\u0002N2\u0008\u0004Rn\u0008?EVyA\"A["));
            }
        } else {
            throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002u\u0012iJGu\u0015!AP<\u0000'\u0004pO iTW~\r G\u0002r\u000e;\u0004CrA\u001bwc<\u0011;MT}\u0015,\u0004Iy\u0018"));
        }
    }

    /**
    * Initializes this cipher object.  The parameters are ignored.
    */

    protected void engineInit(int opmode, Key key,
        AlgorithmParameterSpec params,
        java.security.SecureRandom random) throws InvalidKeyException,
        InvalidAlgorithmParameterException {
        if (SelfTest.isFipsRunnable()) {
            initCipher(opmode, key, random);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    /**
    * Initializes this cipher object.  The parameters are ignored.
    */
    protected void engineInit(int opmode, Key key, AlgorithmParameters params,
        java.security.SecureRandom random) throws InvalidKeyException,
        InvalidAlgorithmParameterException {
        if (SelfTest.isFipsRunnable()) {
            initCipher(opmode, key, random);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    /**
    * Continues a multiple-part encryption/decryption operation for data read from the 
    * buffer, processing another data part.
    */
    protected byte[] engineUpdate(byte input[], int inputOffset, int inputLen) {
        if (SelfTest.isFipsRunnable()) {
            return bufferUpdate(input, inputOffset, inputLen);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected byte[] bufferUpdate(byte input[], int inputOffset, int inputLen) {
        if (input != null)
            inputBuffer.write(input, inputOffset, inputLen);
        return new byte[0];
    }

    protected int engineUpdate(byte input[], int inputOffset, int inputLen,
        byte output[], int outputOffset) throws ShortBufferException {
        if (SelfTest.isFipsRunnable()) {
            return updateInto(input, inputOffset, inputLen, output, outputOffset);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected int updateInto(byte input[], int inputOffset, int inputLen,
        byte output[], int outputOffset) throws ShortBufferException {
        if (input != null)
            inputBuffer.write(input, inputOffset, inputLen);
        return 0;
    }

    protected byte[] engineDoFinal(byte input[], int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException {
        if (SelfTest.isFipsRunnable()) {
            return finishBytes(input, inputOffset, inputLen);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected byte[] finishBytes(byte input[], int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException {
        byte output[] = null;
        if (input != null)
            inputBuffer.write(input, inputOffset, inputLen);
        inputBytes = inputBuffer.toByteArray();
        byte keyParts[][] = {
            modulus.toByteArray(), exponent.toByteArray()
        };
        output = rsaProcess(!decryptMode, keyParts, inputBytes, 0, inputBytes.length);
        if (output == null) {
            throw new BadPaddingException(xorString("\rAAn\u00189PKs\u000fiAPn\u000e;\u001e\u0002~\u0000-\u0004R}\u0005-ML{"));
        } else {
            inputBytes = null;
            inputBuffer = new ByteArrayOutputStream();
            cipher = null;
            return output;
        }
    }

    protected int engineDoFinal(byte[] data, int inOfs, int inLen, byte[] out, int outOfs)
        throws IllegalBlockSizeException, ShortBufferException,
        BadPaddingException {
        if (SelfTest.isFipsRunnable()) {
            return finishInto(data, inOfs, inLen, out, outOfs);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected int finishInto(byte[] data, int inOfs, int inLen, byte[] out, int outOfs)
        throws IllegalBlockSizeException, ShortBufferException,
        BadPaddingException {
        if (data != null)
            inputBuffer.write(data, inOfs, inLen);
        inputBytes = inputBuffer.toByteArray();
        byte keyParts[][] = {
            modulus.toByteArray(), exponent.toByteArray()
        };
        byte output[] = rsaProcess(!decryptMode, keyParts, inputBytes, 0, inputBytes.length);
        if (output == null) {
            throw new BadPaddingException(xorString("\rAAn\u00189PKs\u000fiAPn\u000e;\u001e\u0002~\u0000-\u0004R}\u0005-ML{"));
        } else {
            if (output.length > (out.length - outOfs)) {
                throw new ShortBufferException(xorString("\u001dLG<\u000e<PRi\u0015iFWz\u0007,V\u0002s\u0007i")
                    + (out.length - outOfs)
                    + xorString("iF[h\u0004:\u0004KoA=KM<\u0012!KPh[i")
                    + output.length
                    + xorString("iF[h\u0004:\u0004Cn\u0004iJGy\u0005,@"));
            }
            System.arraycopy(output, 0, out, outOfs, output.length);
            inputBytes = null;
            inputBuffer = new ByteArrayOutputStream();
            cipher = null;
            return output.length;
        }
    }

    /**
     * internal helper function for converting long to bytes
     */
    private static byte[] longToBytes(long value) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; i++) {
            array[i] = (byte) value;
            value = value >> 8;
        }
        return array;
    }

    /**
     * internal method for processing RSA data
     */

    private byte[] rsaProcess(boolean encrypt, byte keyParts[][], byte[] input,  //perform modexp on INPUT 
        int offSet, int count) throws IllegalBlockSizeException {
        BigInteger k[] = new BigInteger[keyParts.length];
        k[0] = new BigInteger(keyParts[0]);
        k[1] = new BigInteger(keyParts[1]);
        // byte length of the modulus
        int modulusLength = ((k[0].bitLength() + 7) / 8);
        byte[] tmp = new byte[modulusLength + 1];

        // offset of the input in tmp, check for illegal block size exception
        int padBytes = modulusLength + 1 - count;
        if (padBytes < 0) {
            throw new IllegalBlockSizeException(xorString("\u001dLG<\u0008'TWhA W\u0002h\u000e&\u0004Ns\u000f.\u0004Ds\u0013iPJyA\u001bwc<\u000c&@Wp\u0014:"));
        }
        System.arraycopy(input, offSet, tmp, padBytes, count);
        if (padding != 0)
            throw new RuntimeException(xorString("\u001cJIr\u000e>J\u0002l\u0000-@Kr\u0006i") + padding);

        if (encrypt) //running encryption
        {
            // operation : input -> PKCS1Padding -> modpow -> output
            // PKCS#1 v1.5 block type 2: 00 02 | nonzero random bytes | 00 | data

            int padLen = modulusLength - count - 3; //room for the 00 02 header and the 00 separator
            if (padLen < 8) { //at least 8 padding bytes are required
                throw new IllegalBlockSizeException(xorString("\u001dLG<\u0008'TWhA W\u0002h\u000e&\u0004Ns\u000f.\u0004Ds\u0013iti_2j\u0015\u0002l\u0000-@Kr\u0006iSKh\u0009iPJu\u0012iIMx\u0014%QQ"));
            }
            tmp[2] = 2; //mark as block type 2.
            //tmp[1] is already 0

            //fill bytes from 3 up to padLen+3 with random non-0 values
            if (random == null) {
                try {
                    random = new java.security.SecureRandom();
                } catch (Exception e) {
                    return null;
                }
            }
            random.setSeed(longToBytes((System.currentTimeMillis())
            ^ input.hashCode() ^ padLen));
            byte temp = -1;
            int padOffset = 3;
            while ((padLen--) > 0) {
                while ((temp = (byte) random.nextInt()) == 0);
                tmp[padOffset++] = temp;
            }
        }
        //now make to BigInteger and modPow... 
        BigInteger result = new BigInteger(tmp).modPow(k[1], k[0]);

        byte output[];
        int cutvalue = 0;
        int updelta = 0; //in the case of padding
        if (!encrypt) {
            // expect block type 2 with at least 8 padding bytes, then skip the padding
            // up to and including the 00 separator; the whole block is always examined
            byte[] em = result.toByteArray();
            int bad = (em[0] ^ 2) & 0xff;
            int separator = 0;
            int searching = 1;
            for (int i = 1; i < em.length; i++) {
                int isZero = ((em[i] & 0xff) - 1) >>> 31;
                separator |= i & -(isZero & searching);
                searching &= isZero ^ 1;
            }
            bad |= searching;
            bad |= (separator - 9) >>> 31;
            bad |= (em.length - separator - 2) >>> 31;
            if (bad != 0)
                return null;
            int index = separator + 1;
            output = new byte[em.length - index];
            cutvalue = index;
        } else {
            if (((cutvalue = result.toByteArray().length - modulusLength) != 0))
            { // a longer result only carries a leading sign byte, which is cut off
                // if the result is shorter than the modulus, copy it with an offset
                if (cutvalue < 0) {
                    updelta = -cutvalue;
                    cutvalue = 0;
                }
            } else
                return result.toByteArray();
            output = new byte[modulusLength];
        }
        System.arraycopy(result.toByteArray(), cutvalue, output, updelta, output.length - updelta);
        return output;
    }

    //Returns the modulus of the given key.
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (SelfTest.isFipsRunnable()) {
            return getKeyBitLength(key);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    //helper - returns the modulus of the given key.
    protected int getKeyBitLength(Key key) throws InvalidKeyException {
        if (key instanceof PublicKey) {
            try {
                return ((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength();
            } catch (Exception e) {
                throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002u\u0012iJMhA(J\u0002N2\u0008\u0004Ri\u0003%MA<\n,]"));
            }
        } else if (key instanceof PrivateKey) {
            try {
                return ((java.security.interfaces.RSAPrivateKey) key).getModulus().bitLength();
            } catch (Exception e) {
                throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002u\u0012iJMhA(J\u0002N2\u0008\u0004Rn\u0008?EVyA\"A["));
            }
        } else {
            throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002u\u0012iJGu\u0015!AP<\u0000'\u0004pO iTW~\r G\u0002r\u000e;\u0004CrA\u001bwc<\u0011;MT}\u0015,\u0004Iy\u0018"));
        }
    }

    //----------KeyWrap----------
     /**
     * Wrap a key.
     *
     * @param key the key to be wrapped.
     *
     * @return the wrapped key, or null if the padding fails.
     *
     * @exception IllegalBlockSizeException if the encoded key does not fit
     *            the modulus.
     * @exception InvalidKeyException if the key has no encoding.
     */

    protected byte[] engineWrap(Key key)
        throws IllegalBlockSizeException, InvalidKeyException {
        if (SelfTest.isFipsRunnable()) {
            return wrapKey(key);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected byte[] wrapKey(Key key)
        throws IllegalBlockSizeException, InvalidKeyException {
        // returns null when the padding fails
        byte[] wrappedKey = null;
        try {
            byte[] encoded = key.getEncoded();
            if (encoded == null || encoded.length == 0) {
                throw new InvalidKeyException(xorString("\u001dLG<\n,]\u0002t\u0000:\u0004LsA,JAs\u0005 JE"));
            }
            wrappedKey = engineDoFinal(encoded, 0, encoded.length);
        } catch (BadPaddingException e) {
        }
        return wrappedKey;
    }

    /**
     * Unwrap a previously wrapped key.
     *
     * @param wrappedKey the key to be unwrapped.
     *
     * @param wrappedKeyAlgorithm the algorithm associated with the wrapped
     * key.
     *
     * @param wrappedKeyType the type of the wrapped key.
     * This is one of <code>Cipher.SECRET_KEY</code>,
     * <code>Cipher.PRIVATE_KEY</code>, or <code>Cipher.PUBLIC_KEY</code>. 
     *
     * @return the unwrapped key, or null for an unknown key type.
     *
     * @exception InvalidKeyException if <code>wrappedKey</code> cannot
     * be decrypted.
     * @exception NoSuchAlgorithmException if the key cannot be constructed
     * for the algorithm specified by the second argument.
     */

    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
        int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
        if (SelfTest.isFipsRunnable()) {
            return unwrapKey(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected Key unwrapKey(byte[] wrappedKey, String wrappedKeyAlgorithm,
        int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] result;
        Key keyValue = null;
        try {
            result = engineDoFinal(wrappedKey, 0, wrappedKey.length);
        } catch (BadPaddingException e) {
            throw new InvalidKeyException();
        } catch (IllegalBlockSizeException e) {
            throw new InvalidKeyException();
        }

        switch (wrappedKeyType) {
            case Cipher.PUBLIC_KEY:
                keyValue = ConstructKeys.constructPublicKey(result, wrappedKeyAlgorithm);
                break;
            case Cipher.PRIVATE_KEY:
                keyValue = ConstructKeys.constructPrivateKey(result, wrappedKeyAlgorithm);
                break;
            case Cipher.SECRET_KEY:
                keyValue = ConstructKeys.constructSecretKey(result, wrappedKeyAlgorithm);
                break;
        }
        return (keyValue);
    }
    //----------KeyWrap----------

    // XORs each character with a repeating five-value key; the first character is always processed
    private static String xorString(String _myString) {
        char[] str = _myString.toCharArray();
        int length = str.length;
        int i = 0;

        do {
            switch (i % 5) {
                case 0:
                    str[i] ^= 73;
                    break;
                case 1:
                    str[i] ^= 36;
                    break;
                case 2:
                    str[i] ^= 34;
                    break;
                case 3:
                    str[i] ^= 28;
                    break;
                default:
                    str[i] ^= 97;
                    break;
            }
            i = (i + 1);
        } while (i < length);

        return new String(str);
    }
}
