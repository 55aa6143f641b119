package com.ibm.crypto.fips.provider;

import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RSAKeyFactory extends java.security.KeyFactorySpi implements AlgorithmStatus {

    public RSAKeyFactory() {
        super();
    }

    public boolean isFipsApproved() {
        return true;
    }

    /**
     * Generate a public key object from the provided key specification (key
     * material).
     *
     * @param keySpec the specification (key material) of the public key.
     *
     * @return the public key.
     *
     * @exception InvalidKeySpecException if the given key specification
     * is inappropriate for this key factory to produce a public key.
     */

    protected java.security.PublicKey engineGeneratePublic(java.security.spec.KeySpec keySpec)
        throws java.security.spec.InvalidKeySpecException {
        if (SelfTest.isFipsRunnable()) {
            return generatePublic(keySpec);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected java.security.PublicKey generatePublic(java.security.spec.KeySpec keySpec)
        throws java.security.spec.InvalidKeySpecException {
        try {
            if (keySpec instanceof RSAPublicKeySpec) {
                RSAPublicKeySpec RSAPublicKeySpec = (RSAPublicKeySpec) keySpec;
                return new RSAPublicKey(RSAPublicKeySpec.getModulus(),
                    RSAPublicKeySpec.getPublicExponent());
            } else if (keySpec instanceof java.security.spec.X509EncodedKeySpec) {
                return new RSAPublicKey(((java.security.spec.X509EncodedKeySpec)
                    keySpec).getEncoded());
            } else {
                throw new java.security.spec.InvalidKeySpecException(xorString(""));
            }
        } catch (java.security.InvalidKeyException e) {
            throw new java.security.spec.InvalidKeySpecException(xorString("") + e.getMessage());
        }
    }

    /**
     * Generate a private key object from the provided key specification (key
     * material).
     *
     * @param keySpec the specification (key material) of the private key.
     *
     * @return the private key.
     *
     * @exception InvalidKeySpecException if the given key specification
     * is inappropriate for this key factory to produce a private key.
     */

    protected java.security.PrivateKey engineGeneratePrivate(java.security.spec.KeySpec keySpec)
        throws java.security.spec.InvalidKeySpecException {
        if (SelfTest.isFipsRunnable()) {
            return generatePrivate(keySpec);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected java.security.PrivateKey generatePrivate(java.security.spec.KeySpec keySpec)
        throws java.security.spec.InvalidKeySpecException {
        try {
            if (keySpec instanceof RSAPrivateKeySpec) {
                RSAPrivateKeySpec RSAPrivateKeySpec = (RSAPrivateKeySpec) keySpec;
                return new RSAPrivateKey(RSAPrivateKeySpec.getModulus(),
                    RSAPrivateKeySpec.getPrivateExponent());
            } else if (keySpec instanceof java.security.spec.PKCS8EncodedKeySpec) {
                try {
                    return new RSAPrivateCrtKey(((java.security.spec.PKCS8EncodedKeySpec)
                        keySpec).getEncoded());
                } catch (java.security.InvalidKeyException e) {
                    return new RSAPrivateKey(((java.security.spec.PKCS8EncodedKeySpec)
                        keySpec).getEncoded());
                }
            } else {
                throw new java.security.spec.InvalidKeySpecException(xorString(""));
            }
        } catch (java.security.InvalidKeyException e) {
            throw new java.security.spec.InvalidKeySpecException(xorString("") + e.getMessage());
        }
    }

    /**
     * Returns a specification (key material) of the given key object.
     * keySpec identifies the specification class in which the key material
     * should be returned. It could, for example, be 
     * RSAPublicKeySpec.class, to indicate that the key material
     * should be returned in an instance of the RSAPublicKeySpec
     * class.
     */

    protected java.security.spec.KeySpec engineGetKeySpec(java.security.Key key, Class keySpec)
        throws java.security.spec.InvalidKeySpecException {
        if (SelfTest.isFipsRunnable()) {
            return getKeySpecFor(key, keySpec);
        } else {
            throw new FIPSRuntimeException();
        }
    }

    protected java.security.spec.KeySpec getKeySpecFor(java.security.Key key, Class keySpec)
        throws java.security.spec.InvalidKeySpecException {
        try {

            if (key instanceof java.security.interfaces.RSAPublicKey) {
                Class c1, c2;
                c1 = Class.forName(xorString(""));
                c2 = Class.forName(xorString(""));

                if (c1.isAssignableFrom(keySpec)) {
                    java.security.interfaces.RSAPublicKey RSAPublicKey = (java.security.interfaces.RSAPublicKey) key;
                    return new RSAPublicKeySpec(RSAPublicKey.getModulus(),
                        RSAPublicKey.getPublicExponent());
                } else if (c2.isAssignableFrom(keySpec)) {
                    return new java.security.spec.X509EncodedKeySpec(key.getEncoded());
                } else {
                    throw new java.security.spec.InvalidKeySpecException(xorString(""));
                }
            } else if (key instanceof java.security.interfaces.RSAPrivateCrtKey) {
                Class c1, c2;
                c1 = Class.forName(xorString(""));
                c2 = Class.forName(xorString(""));

                if (c1.isAssignableFrom(keySpec)) {
                    java.security.interfaces.RSAPrivateCrtKey RSAPrivateKey = (java.security.interfaces.RSAPrivateCrtKey) key;
                    return new RSAPrivateKeySpec(RSAPrivateKey.getModulus(),
                        RSAPrivateKey.getPrivateExponent());
                } else if (c2.isAssignableFrom(keySpec)) {
                    return new java.security.spec.PKCS8EncodedKeySpec(key.getEncoded());
                } else {
                    throw new java.security.spec.InvalidKeySpecException(xorString(""));
                }
            } else if (key instanceof java.security.interfaces.RSAPrivateKey) {
                Class c1, c2;
                c1 = Class.forName(xorString(""));
                c2 = Class.forName(xorString(""));

                if (c1.isAssignableFrom(keySpec)) {
                    java.security.interfaces.RSAPrivateKey RSAPrivateKey = (java.security.interfaces.RSAPrivateKey) key;
                    return new RSAPrivateKeySpec(RSAPrivateKey.getModulus(),
                        RSAPrivateKey.getPrivateExponent());
                } else if (c2.isAssignableFrom(keySpec)) {
                    return new java.security.spec.PKCS8EncodedKeySpec(key.getEncoded());
                } else {
                    throw new java.security.spec.InvalidKeySpecException(xorString(""));
                }
            } else {
                throw new java.security.spec.InvalidKeySpecException(xorString(""));
            }
        } catch (ClassNotFoundException e) {
            throw new java.security.spec.InvalidKeySpecException(xorString("") + e.getMessage());
        }
    }

    /**
     * Returns the given key unchanged if it is an RSA public, private
     * or private CRT key.
     */

    protected java.security.Key engineTranslateKey(java.security.Key key)
        throws java.security.InvalidKeyException {
        if (key == null) {
            throw new java.security.InvalidKeyException(xorString(""));
        } else if (key instanceof java.security.interfaces.RSAPublicKey ||
            key instanceof java.security.interfaces.RSAPrivateCrtKey ||
            key instanceof java.security.interfaces.RSAPrivateKey) {
            return (key);
        } else {
            throw new java.security.InvalidKeyException(xorString(""));
        }
    }

    // XORs each character with a repeating five-value key; the first character is always processed
    private static String xorString(String _myString) {
        char[] str = _myString.toCharArray();
        int length = str.length;
        int i = 0;

        do {
            switch (i % 5) {
                case 0:
                    str[i] ^= 29;
                    break;
                case 1:
                    str[i] ^= 86;
                    break;
                case 2:
                    str[i] ^= 67;
                    break;
                case 3:
                    str[i] ^= 28;
                    break;
                default:
                    str[i] ^= 8;
                    break;
            }
            i = (i + 1);
        } while (i < length);

        return new String(str);
    }
}
