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
                RSAPublicKeySpec spec = (RSAPublicKeySpec) keySpec;
                return new RSAPublicKey(spec.getModulus(),
                    spec.getPublicExponent());
            } else if (keySpec instanceof java.security.spec.X509EncodedKeySpec) {
                return new RSAPublicKey(((java.security.spec.X509EncodedKeySpec)
                    keySpec).getEncoded());
            } else {
                throw new java.security.spec.InvalidKeySpecException(xorString("R8/e(O\u0005\u0002L}\u007f:*\u007fCx/\u0010lm~v\"rl=\u000ev,1X8 slx2\u0008yqN&&\u007f(|$&<{h&3szi3'"));
            }
        } catch (java.security.InvalidKeyException e) {
            throw new java.security.spec.InvalidKeySpecException(xorString("^7-rgiv!iaq2ch`xv\u0011OI=&6~dt5cwmdlc") + e.getMessage());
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
                RSAPrivateKeySpec spec = (RSAPrivateKeySpec) keySpec;
                return new RSAPrivateKey(spec.getModulus(),
                    spec.getPrivateExponent());
            } else if (keySpec instanceof java.security.spec.PKCS8EncodedKeySpec) {
                try {
                    return new RSAPrivateCrtKey(((java.security.spec.PKCS8EncodedKeySpec)
                        keySpec).getEncoded());
                } catch (java.security.InvalidKeyException e) {
                    return new RSAPrivateKey(((java.security.spec.PKCS8EncodedKeySpec)
                        keySpec).getEncoded());
                }
            } else {
                throw new java.security.spec.InvalidKeySpecException(xorString("R8/e(O\u0005\u0002Lzt \"hmV3:Oxx5c}fyv\u0013WKNn\u0006rkr2&xCx/\u0010lm~v\"nm=%6lxr$7yl"));
            }
        } catch (java.security.InvalidKeyException e) {
            throw new java.security.spec.InvalidKeySpecException(xorString("^7-rgiv!iaq2ch`xv\u0011OI=&1u~|\"&<cx/y<") + e.getMessage());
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
                c1 = Class.forName(xorString("w75}&n3 izt\":2{m3 2ZN\u0017\u0013ijq? Wmd\u00053yk"));
                c2 = Class.forName(xorString("w75}&n3 izt\":2{m3 2P(fzYf~9'ylV3:Oxx5"));

                if (c1.isAssignableFrom(keySpec)) {
                    java.security.interfaces.RSAPublicKey rsaKey = (java.security.interfaces.RSAPublicKey) key;
                    return new RSAPublicKeySpec(rsaKey.getModulus(),
                        rsaKey.getPublicExponent());
                } else if (c2.isAssignableFrom(keySpec)) {
                    return new java.security.spec.X509EncodedKeySpec(key.getEncoded());
                } else {
                    throw new java.security.spec.InvalidKeySpecException(xorString("\\8cN[\\v3ijq? <cx/c{ak30<gs::<ZN\u0017\u0013ijq? Wmd\u00053yk=7-x(Ecs%Ms5,xmy\u001d&e[m3 "));
                }
            } else if (key instanceof java.security.interfaces.RSAPrivateCrtKey) {
                Class c1, c2;
                c1 = Class.forName(xorString("w75}&n3 izt\":2{m3 2ZN\u0017\u0013nak77yCx/\u0010lm~"));
                c2 = Class.forName(xorString("w75}&n3 izt\":2{m3 2XV\u0015\u0010$Ms5,xmy\u001d&e[m3 "));

                if (c1.isAssignableFrom(keySpec)) {
                    java.security.interfaces.RSAPrivateCrtKey rsaKey = (java.security.interfaces.RSAPrivateCrtKey) key;
                    return new RSAPrivateKeySpec(rsaKey.getModulus(),
                        rsaKey.getPrivateExponent());
                } else if (c2.isAssignableFrom(keySpec)) {
                    return new java.security.spec.PKCS8EncodedKeySpec(key.getEncoded());
                } else {
                    throw new java.security.spec.InvalidKeySpecException(xorString("\\8cN[\\v3nak77y(v3:<ot &o(r8/e(O\u0005\u0002Lzt \"hmV3:Oxx5c}fyv\u0013WKNn\u0006rkr2&xCx/\u0010lm~"));
                }
            } else if (key instanceof java.security.interfaces.RSAPrivateKey) {
                Class c1, c2;
                c1 = Class.forName(xorString("w75}&n3 izt\":2{m3 2ZN\u0017\u0013nak77yCx/\u0010lm~"));
                c2 = Class.forName(xorString("w75}&n3 izt\":2{m3 2XV\u0015\u0010$Ms5,xmy\u001d&e[m3 "));

                if (c1.isAssignableFrom(keySpec)) {
                    java.security.interfaces.RSAPrivateKey rsaKey = (java.security.interfaces.RSAPrivateKey) key;
                    return new RSAPrivateKeySpec(rsaKey.getModulus(),
                        rsaKey.getPrivateExponent());
                } else if (c2.isAssignableFrom(keySpec)) {
                    return new java.security.spec.PKCS8EncodedKeySpec(key.getEncoded());
                } else {
                    throw new java.security.spec.InvalidKeySpecException(xorString("\\8cN[\\v3nak77y(v3:<ot &o(r8/e(O\u0005\u0002Lzt \"hmV3:Oxx5c}fyv\u0013WKNn\u0006rkr2&xCx/\u0010lm~"));
                }
            } else {
                throw new java.security.spec.InvalidKeySpecException(xorString("I>&<cx/cu{=8,h(|8cN[\\v(yq"));
            }
        } catch (ClassNotFoundException e) {
            throw new java.security.spec.InvalidKeySpecException(xorString("V3:<{m3 <kq70o(s97<nr#-x2=") + e.getMessage());
        }
    }

    /**
     * Returns the given key unchanged if it is an RSA public, private
     * or private CRT key.
     */

    protected java.security.Key engineTranslateKey(java.security.Key key)
        throws java.security.InvalidKeyException {
        if (key == null) {
            throw new java.security.InvalidKeyException(xorString("I>&<cx/cu{=86pd"));
        } else if (key instanceof java.security.interfaces.RSAPublicKey ||
            key instanceof java.security.interfaces.RSAPrivateCrtKey ||
            key instanceof java.security.interfaces.RSAPrivateKey) {
            return (key);
        } else {
            throw new java.security.InvalidKeyException(xorString("I>&<cx/cu{=8,h(|8cN[\\v(yq"));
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
