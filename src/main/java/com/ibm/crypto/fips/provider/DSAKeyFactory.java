package com.ibm.crypto.fips.provider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class DSAKeyFactory extends KeyFactorySpi implements AlgorithmStatus
{
	public boolean isFipsApproved()
	{
		return true;
	}
	
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		if (SelfTest.isFipsRunnable())
		{
			return generatePrivateKey(keySpec);
		}
		throw new FIPSRuntimeException();
	}

	protected PrivateKey generatePrivateKey(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		try
		{
			if (keySpec instanceof DSAPrivateKeySpec)
			{
				DSAPrivateKeySpec keySpecDSA = (DSAPrivateKeySpec) keySpec;
					
				BigInteger P = keySpecDSA.getP();
				BigInteger Q = keySpecDSA.getQ();
				BigInteger G = keySpecDSA.getG();
				BigInteger X = keySpecDSA.getX();
					
				try
				{
					return new DSAPrivateKey(X, P, Q, G);
				}
				catch (Exception ex)
				{
					throw new InvalidKeySpecException(decodeString("*\"p\u000fh\u001dc|\u0014n\u0005'>\u0015o\u000ccZ2FI3l\u0008q\u00087{Al\u000c:$A") + ex);
				}
				
			}
			else if (keySpec instanceof PKCS8EncodedKeySpec)
			{
				PKCS8EncodedKeySpec keySpecPKCS8Encoded = (PKCS8EncodedKeySpec) keySpec;
				
				return new DSAPrivateKey(keySpecPKCS8Encoded.getEncoded());
			}
			else
			{
				throw new InvalidKeySpecException(decodeString("&-r\u0018'-\u0010_1u\u00005\u007f\u0015b\"&g2w\u000c >\u0000i\rcN*D:{[\u000fd\u0006'{\u0005L\u000c:M\u0011b\nc\u007f\u0013bI0k\u0011w\u00061j\u0004c"));
			}
		}
		catch (InvalidKeyException IKex)
		{
			throw new InvalidKeySpecException(decodeString("*\"p\u000fh\u001dc|\u0014n\u0005'>\u0015o\u000ccZ2FI3l\u0008q\u00087{Al\u000c:$A") + IKex);
		}
	}
	
	protected PublicKey engineGeneratePublic(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		if (SelfTest.isFipsRunnable())
		{
			return generatePublicKey(keySpec);
		}
		throw new FIPSRuntimeException();
	}

	protected PublicKey generatePublicKey(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		try
		{
			if (keySpec instanceof DSAPublicKeySpec)
			{
				DSAPublicKeySpec keySpecDSA = (DSAPublicKeySpec) keySpec;
	
				BigInteger P = keySpecDSA.getP();
				BigInteger Q = keySpecDSA.getQ();
				BigInteger G = keySpecDSA.getG();
				BigInteger Y = keySpecDSA.getY();
					
				try 
				{
					return new DSAPublicKey(Y, P, Q, G);
				}
				catch (Exception ex)
				{
					throw new InvalidKeySpecException(decodeString("*\"p\u000fh\u001dc|\u0014n\u0005'>\u0015o\u000ccZ2FI3k\u0003k\u0000 >\nb\u0010y>") + ex);
				}
				
			}
			else if (keySpec instanceof X509EncodedKeySpec)
			{
				X509EncodedKeySpec keySpecX509Encoded = (X509EncodedKeySpec) keySpec;
				
				return new DSAPublicKey(keySpecX509Encoded.getEncoded());
			}
			else
			{
				throw new InvalidKeySpecException(decodeString("&-r\u0018'-\u0010_1r\u000b/w\u0002L\u000c:M\u0011b\nc\u007f\u000fcI\u001b+Q>,-}\u000ec\u000c'U\u0004~:3{\u0002'\u00081{At\u001c3n\u000eu\u001d&z"));
			}
		}
		catch (InvalidKeyException IKex)
		{
			throw new InvalidKeySpecException(decodeString("*\"p\u000fh\u001dc|\u0014n\u0005'>\u0015o\u000ccZ2FI3k\u0003k\u0000 >\nb\u0010y>") + IKex);
		}
	}
		
	protected KeySpec engineGetKeySpec(Key key, Class keySpecClass)
	throws InvalidKeySpecException
	{
		if (SelfTest.isFipsRunnable())
		{
			return getKeySpecImpl(key, keySpecClass);
		}
		throw new FIPSRuntimeException();
	}

	protected KeySpec getKeySpecImpl(Key key, Class keySpecClass)
	throws InvalidKeySpecException
	{
		try
		{
			if (key instanceof java.security.interfaces.DSAPublicKey)
			{
				Class classKeySpecDSAPublic = Class.forName(decodeString("\u0003\"h\u0000)\u001a&}\u0014u\u00007gOt\u0019&}OC:\u0002N\u0014e\u0005*}*b\u0010\u0010n\u0004d"));
				Class classKeySpecX509Encoded = Class.forName(decodeString("\u0003\"h\u0000)\u001a&}\u0014u\u00007gOt\u0019&}O_\\s'$i\n,z\u0004c\"&g2w\u000c "));
				
				if (classKeySpecDSAPublic.isAssignableFrom(keySpecClass))
				{
					java.security.interfaces.DSAPublicKey keyDSAPublic = (java.security.interfaces.DSAPublicKey) key;
		
					DSAParams paramsDSA = keyDSAPublic.getParams();
					return new DSAPublicKeySpec(keyDSAPublic.getY(), paramsDSA.getP(), paramsDSA.getQ(), paramsDSA.getG());
				}
				else if (classKeySpecX509Encoded.isAssignableFrom(keySpecClass))
				{
					return new X509EncodedKeySpec(key.getEncoded());
				}
				else
				{
					throw new InvalidKeySpecException(decodeString("(cZ2FI3k\u0003k\u0000 >\nb\u0010cy\u0008q\u000c0>\u000ei\u0005:>%T(\u0013k\u0003k\u0000 U\u0004~:3{\u0002'\u0008-zA_\\s'$i\n,z\u0004c\"&g2w\u000c "));
				}
			}
			else if (key instanceof java.security.interfaces.DSAPrivateKey)
			{
				Class classKeySpecDSAPrivate = Class.forName(decodeString("\u0003\"h\u0000)\u001a&}\u0014u\u00007gOt\u0019&}OC:\u0002N\u0013n\u001f\"j\u0004L\u000c:M\u0011b\n"));
				Class classKeySpecPKCS8Encoded = Class.forName(decodeString("\u0003\"h\u0000)\u001a&}\u0014u\u00007gOt\u0019&}OW\"\u0000MYB\u0007 q\u0005b\r\u0008{\u0018T\u0019&}"));
				
				if (classKeySpecDSAPrivate.isAssignableFrom(keySpecClass))
				{
					java.security.interfaces.DSAPrivateKey keyDSAPrivate = (java.security.interfaces.DSAPrivateKey) key;
		
					DSAParams paramsDSA = keyDSAPrivate.getParams();
					return new DSAPrivateKeySpec(keyDSAPrivate.getX(), paramsDSA.getP(), paramsDSA.getQ(), paramsDSA.getG());
				}
				else if (classKeySpecPKCS8Encoded.isAssignableFrom(keySpecClass))
				{
					return new PKCS8EncodedKeySpec(key.getEncoded());
				}
				else
				{
					throw new InvalidKeySpecException(decodeString("(cZ2FI3l\u0008q\u00087{Al\u000c:>\u0006n\u001f&mAh\u0007/gAC:\u0002N\u0013n\u001f\"j\u0004L\u000c:M\u0011b\nc\u007f\u000fcI\u0013U\"TQ\u0006p\u0002h\r&z*b\u0010\u0010n\u0004d"));
				}
			}
			else
			{
				throw new InvalidKeySpecException(decodeString("=+{Al\u000c:>\u0008tI-q\u0015'\u0008cZ2FI({\u0018"));
			}
		}
		catch (ClassNotFoundException ex)
		{
			throw new InvalidKeySpecException(decodeString("\"&gAt\u0019&}Ad\u0005\"m\u0012'\u0007,jAa\u00066p\u0005=I") + ex.getMessage());
		}
	}
	
	protected Key engineTranslateKey(Key key)
	throws InvalidKeyException
	{
		if (key == null)
		{
			throw new InvalidKeyException(decodeString("=+{Al\u000c:>\u0008tI-k\rk"));
		}
		if (!((key instanceof java.security.interfaces.DSAPublicKey) || (key instanceof java.security.interfaces.DSAPrivateKey)))
		{
			throw new InvalidKeyException(decodeString("=+{Al\u000c:>\u0008tI-q\u0015'\u0008cZ2FI({\u0018"));
		}
		return key;
	}

	// XORs each character with a repeating five-value mask
	private static String decodeString(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		do
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 105;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 97;
					break;
				default:
					mask = 7;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		}
		while (i < length);
		return new String(chars);
	}
}
