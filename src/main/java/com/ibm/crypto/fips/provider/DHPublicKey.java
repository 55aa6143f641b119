package com.ibm.crypto.fips.provider;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.spec.DHParameterSpec;

class DHPublicKey implements java.security.PublicKey, javax.crypto.interfaces.DHPublicKey, java.io.Serializable {
	
	static final long serialVersionUID = 2607870640963059136L;
	
	private BigInteger y; 
	private BigInteger p; 
	private BigInteger g; 
	private int l; 
	private byte[] key;
	private int[] DH_data = { 1, 2, 840, 113549, 1, 3, 1 };

	private byte[] encodedKey;

	public DHPublicKey(BigInteger publicValue, BigInteger prime, BigInteger base)
		throws InvalidKeyException
	{
		this(publicValue, prime, base, 0);
	}

	public DHPublicKey(BigInteger publicValue, BigInteger prime, BigInteger base, int privateValueLength)
		throws InvalidKeyException
	{
		this.y = publicValue;
		this.p = prime;
		this.g = base;
		this.l = privateValueLength;

		try
		{
			key = new DerValue((byte)2, this.y.toByteArray()).toByteArray();
		}
		catch (IOException ioex)
		{
			throw new InvalidKeyException(decodeString("\u000869fQ?w2f]$32(J#2wLvk'\"jR\"4w~_'\"2"));
		}
		encodedKey = getEncoded();
	}

	public DHPublicKey(final byte[] encodedKey)
	throws InvalidKeyException {
		try
		{
			ByteArrayInputStream inStream = new ByteArrayInputStream(encodedKey);
			DerValue                               val = new DerValue(inStream);

			if (val.getTag() != DerValue.tag_Sequence)
			{
				throw new InvalidKeyException(decodeString("\u001f?2([%48lW%0waMk98|\u001e*w$mO>29k["));
			}
			
			DerValue     algid = null;
		
			/* Tag is Sequence */
			DerInputStream  in = val.getData();
			algid = in.getDerValue();
		
			DerInputStream  algidData = null;
			
			if (algid.getTag() == DerValue.tag_Sequence)
			{
				algidData = algid.toDerInputStream();
		
				algidData.getOID();
				DerValue         parms;
			
				if (algidData.available() == 0)
				{
					throw new InvalidKeyException(decodeString("\u001f?2(z\u0003w'iL*:2|[9$wiL.w:aM8>9o"));
				}
			
				parms = algidData.getDerValue();
			
				if (parms.getTag() == DerValue.tag_Null)
				{
					throw new InvalidKeyException(decodeString("\u001f?2(z\u0003w'iL*:2|[9$wiL.w\u0019]r\u0007"));
				}
			
				if (parms.getTag() == DerValue.tag_Sequence)
				{
					parms.getData().reset();
					this.p = parms.getData().getInteger();
					this.g = parms.getData().getInteger();
					if (parms.getData().available() != 0)
					{
						this.l = parms.getData().getInteger().intValue();
					}
					if (parms.getData().available() != 0)
					{
						throw new InvalidKeyException(decodeString("\u000e/#z_k36|_k61|[9w#`[k\u0013\u001f(N*%6e[?2%{"));
					}
				}
				else
				{
					throw new InvalidKeyException(decodeString("\u001f?2(z\u0003w'iL*:2|[9$wiL.w9gJk6w{[:\"2f]."));
				}
				
				this.key = val.getData().getBitString();
				parsePublicValue();
						
				if (val.getData().available() != 0)
				{
					throw new InvalidKeyException(decodeString("\u000e/#z_k36|_k61|[9w#`[k\u0013\u001f(N>5;a]k<2q"));
				}
			}
			else
			{
				throw new InvalidKeyException(decodeString("\u001f?2(_'08zW??:(W/29|W->2z\u001e\"$wfQ?w6(M.&\"mP(2"));
			}
		}
		catch (NumberFormatException nfexc)
		{
			throw new InvalidKeyException(decodeString("\u001f?2(N9>!iJ.w!iR>2wd[%0#`\u001e\"$wfQ?w6(P>:5mL"));
		}
		catch (IOException ioex)
		{
			throw new InvalidKeyException(ioex.toString());
		}
		this.encodedKey = encodedKey.clone();
	}
	
    public String getFormat()
    {
        return decodeString("\u0013yb8\u0007");
    }

    public String getAlgorithm()
    {
        return decodeString("\u000f\u001f");
    }

    public synchronized byte[] getEncoded()
    {
        if (encodedKey == null)
        {
			try
			{
				DerOutputStream tmpDerKey = new DerOutputStream();
				tmpDerKey.putOID(new ObjectIdentifier(DH_data));
				
				DerOutputStream algid = new DerOutputStream();
				algid.putInteger(p);
				algid.putInteger(g);
				if (l != 0)
				{
					algid.putInteger(BigInteger.valueOf(l));
				}
				tmpDerKey.putDerValue(new DerValue(DerValue.tag_Sequence, algid.toByteArray()));
				
				DerOutputStream bits = new DerOutputStream();
				bits.write(DerValue.tag_Sequence, tmpDerKey);
				bits.putBitString(key);
				
				DerOutputStream dos = new DerOutputStream();
				dos.write(DerValue.tag_Sequence, bits);
				
				this.encodedKey = dos.toByteArray();
			}
			catch (IOException e)
			{
				return null;
			}
        }
		return encodedKey.clone();
    }

	public BigInteger getY()
	{
		return y;
	}

	public DHParameterSpec getParams()
	{
		if (l != 0)
		{
			return new DHParameterSpec(p, g, l);
		}
		else
		{
			return new DHParameterSpec(p, g);
		}
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(decodeString("\u000f\u001fwxK);>k\u001e 2.$\u001e2mw") + y.toString() + "\n" + decodeString(";mw") + p.toString() + "\n" + decodeString(",mw") + g.toString());
		if (l != 0)
		{
			buffer.append(decodeString("A;m(") + l);
		}
		return buffer.toString();
	}

	private void parsePublicValue()
	throws InvalidKeyException
	{
		
		try {
		  DerInputStream tempDerStream = new DerInputStream(key);

		  this.y = tempDerStream.getInteger();
		}
		catch (IOException ioex)
		{
			throw new InvalidKeyException(ioex.toString());
		}
	}
	
	  public int hashCode(){
		int h = 0;
		byte[] val = getEncoded();
		
		for (int i = 1; i < val.length; i++){
			 h += val[i] * i;
		}
		return h;
	}

	public boolean equals(Object b){
		 if(this == b){
			   return true;
		  }

		  if(!(b instanceof PublicKey)){
			   return false;
		  }

		  return Arrays.equals(this.getEncoded(), ((PublicKey) b).getEncoded());
	}

	public void zeroize()
	{
		y.subtract(y);
	}
	
	protected void finalize()
	{
		zeroize();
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
					mask = 75;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 8;
					break;
				default:
					mask = 62;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		}
		while (i < length);
		return new String(chars);
	}
}
