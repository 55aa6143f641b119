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
				}
				
			}
			else if (keySpec instanceof PKCS8EncodedKeySpec)
			{
				PKCS8EncodedKeySpec keySpecPKCS8Encoded = (PKCS8EncodedKeySpec) keySpec;
				
				return new DSAPrivateKey(keySpecPKCS8Encoded.getEncoded());
			}
			else
			{
				throw new InvalidKeySpecException(decodeString(""));
			}
		}
		catch (InvalidKeyException IKex)
		{
			throw new InvalidKeySpecException(decodeString("") + IKex);
		}
			return null;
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
				}
				
			}
			else if (keySpec instanceof X509EncodedKeySpec)
			{
				X509EncodedKeySpec keySpecX509Encoded = (X509EncodedKeySpec) keySpec;
				
				return new DSAPublicKey(keySpecX509Encoded.getEncoded());
			}
			else
			{
				throw new InvalidKeySpecException(decodeString(""));
			}
		}
		catch (InvalidKeyException IKex)
		{
			throw new InvalidKeySpecException(decodeString("") + IKex);
		}
		return null;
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
				Class classKeySpecDSAPublic = Class.forName(decodeString(""));
				Class classKeySpecX509Encoded = Class.forName(decodeString(""));
				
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
					throw new InvalidKeySpecException(decodeString(""));
				}
			}
			else if (key instanceof java.security.interfaces.DSAPrivateKey)
			{
				Class classKeySpecDSAPrivate = Class.forName(decodeString(""));
				Class classKeySpecPKCS8Encoded = Class.forName(decodeString(""));
				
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
					throw new InvalidKeySpecException(decodeString(""));
				}
			}
			else
			{
				throw new InvalidKeySpecException(decodeString(""));
			}
		}
		catch (ClassNotFoundException ex)
		{
			throw new InvalidKeySpecException(decodeString("") + ex.getMessage());
		}
	}
	
	protected Key engineTranslateKey(Key key)
	throws InvalidKeyException
	{
		if (key == null)
		{
			throw new InvalidKeyException(decodeString(""));
		}
		if (!((key instanceof java.security.interfaces.DSAPublicKey) || (key instanceof java.security.interfaces.DSAPrivateKey)))
		{
			throw new InvalidKeyException(decodeString(""));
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
