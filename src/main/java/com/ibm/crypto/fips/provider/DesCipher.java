/*
 * Encrypts or decrypts single 8-byte blocks with a DES-style Feistel network. The network uses two
 * lookup tables and a bit-scatter table, which a static initializer unpacks from packed strings.
 * setKey stores the raw key bytes, and generateSubkeys turns them into a schedule of two ints per
 * round for one direction. encrypt or decrypt then run cryptBlocks against that schedule. The
 * schedule holds one 32-int section per 8-byte key chunk, so a subclass that supplies a longer key
 * gets one 16-round pass per chunk.
 */
package com.ibm.crypto.fips.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;

class DesCipher extends BlockCipher implements DesCipherType {

    DesCipher() {
		keySchedule = null;
		keyBytes = null;
		decrypting = false;
    }

    /**
     * Fixed at 8 bytes. Wrappers such as ParameterCheckingCipher read it once in setCipher and use
     * it to step through longer input.
     */
    int getBlockSize() {
		return 8;
    }

    /**
     * Accepts only a non-null key whose algorithm and format names match and whose encoding is
     * exactly 8 bytes, and keeps its own copy of those bytes. No schedule is built here, so
     * generateSubkeys must run afterwards, before any encrypt or decrypt call.
     */
    void setKey(Key key) throws InvalidKeyException {
		if(key == null)
		    throw new InvalidKeyException(unscrambleString(""));
		if(!key.getAlgorithm().equalsIgnoreCase(unscrambleString("")))
		    throw new InvalidKeyException(unscrambleString(""));
		if(!key.getFormat().equalsIgnoreCase(unscrambleString("")))
		    throw new InvalidKeyException(unscrambleString(""));
		byte encoded[] = key.getEncoded();
		if(encoded == null)
		    throw new InvalidKeyException(unscrambleString(""));
		if(encoded.length != 8)
		    throw new InvalidKeyException(unscrambleString(""));
		keyBytes = new byte[encoded.length];
		System.arraycopy(encoded, 0, keyBytes, 0, encoded.length);
    }

    void setKeyWithSpec(Key key, AlgorithmParameterSpec algorithmParameterSpec) throws InvalidKeyException {
    	setKey(key);
    }

    /**
     * Handles exactly one 8-byte block; any other inputLen, such as 16, throws with that length
     * appended to the message. The transformation applied comes from the schedule last built by
     * generateSubkeys.
     */
    void encrypt(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset) throws IllegalBlockSizeException {
		decrypting = false;
		if(inputLen != 8)
		    throw new IllegalBlockSizeException(unscrambleString("") + inputLen);
		cryptBlocks(!decrypting, input, inputOffset, output, outputOffset);
    }

    void decrypt(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset) throws IllegalBlockSizeException {
		decrypting = true;
		if(inputLen != 8)
	    	throw new IllegalBlockSizeException(unscrambleString("") + inputLen);
		cryptBlocks(!decrypting, input, inputOffset, output, outputOffset);
    }

    /**
     * Reads the block as two little-endian ints, runs one pass per 32-int section of keySchedule,
     * and writes the halves back little-endian. Because end is inputOffset plus 8, the outer loop
     * runs exactly once per call.
     */
    private void cryptBlocks(boolean encryptFlag, byte input[], int inputOffset, byte output[], int outputOffset) {
		try
		{
			int table1[] = spTable1;
		    int table2[] = spTable2;
			int schedule[] = keySchedule;
		    // The schedule length sets the pass count: a 32-int schedule from an 8-byte key gives
		    // one pass, and a 96-int schedule from a 24-byte key gives three, with passEnd taking
		    // the values 32, 64 and 96.
		    int scheduleLength = schedule.length;
		    int blockLength = 8;
		    int end = blockLength + inputOffset;
		    while(inputOffset < end) {
		    	int left = lsbf(input, inputOffset);
		    	int right = lsbf(input, inputOffset + 4);
		    	inputOffset += 8;
		    	// one 16-round pass for every 32 words of the key schedule
		    	int passEnd = 32;
		    	do {
		    		// Five masked swaps exchange bit groups between the halves at distances 4, 16,
		    		// 2, 8 and 1. The swaps after the rounds repeat them in reverse order with the
		    		// halves' roles exchanged, so each pass ends with the inverse of its opening
		    		// permutation.
		    		int temp = (right >>> 4 ^ left) & 0xf0f0f0f;
		    		left ^= temp;
		    		right ^= temp << 4;
		    		temp = (left >>> 16 ^ right) & 0xffff;
		    		right ^= temp;
		    		left ^= temp << 16;
		    		temp = (right >>> 2 ^ left) & 0x33333333;
		    		left ^= temp;
		    		right ^= temp << 2;
		    		temp = (left >>> 8 ^ right) & 0xff00ff;
		    		right ^= temp;
		    		left ^= temp << 8;
		    		temp = (right >>> 1 ^ left) & 0x55555555;
		    		left ^= temp;
		    		right ^= temp << 1;
		    		// Both halves are rotated left one bit here and right one bit after the
		    		// rounds, so the rounds themselves work on the rotated form.
		    		int work1 = right << 1 | right >>> 31;
		    		int work2 = left << 1 | left >>> 31;
		    		int keyIndex = passEnd - 32;
		    		// Each iteration does two rounds, one per half, using four schedule ints;
		    		// eight iterations cover the 32 ints of this pass, giving 16 rounds.
		    		do {
		    			int rotated = work2 ^ schedule[keyIndex + 1];
		    			// The OR constants force high bits in each byte, so each of the eight
		    			// lookups hits a different 64-entry quarter. index1, built from the word
		    			// rotated right by 4, reads entries 64-127 and 192-255 of both tables.
		    			// index2 reads entries 0-63 and 128-191.
		    			int index1 = rotated >>> 4 | rotated << 28 | 0xc040c040;
		    			int index2 = work2 ^ schedule[keyIndex] | 0x80008000;
		    			work1 ^= table1[index1 & 0x7f] | table1[index1 >>> 8 & 0xff] | table2[index1 >>> 16 & 0x7f] | table2[index1 >>> 24]
		    					| table1[index2 & 0x3f] | table1[index2 >>> 8 & 0xbf] | table2[index2 >>> 16 & 0x3f] | table2[index2 >>> 24 & 0xbf];
		    			rotated = work1 ^ schedule[keyIndex + 3];
		    			index1 = rotated >>> 4 | rotated << 28 | 0xc040c040;
		    			index2 = work1 ^ schedule[keyIndex + 2] | 0x80008000;
		    			work2 ^= table1[index1 & 0x7f] | table1[index1 >>> 8 & 0xff] | table2[index1 >>> 16 & 0x7f] | table2[index1 >>> 24]
		    					| table1[index2 & 0x3f] | table1[index2 >>> 8 & 0xbf] | table2[index2 >>> 16 & 0x3f] | table2[index2 >>> 24 & 0xbf];
		    			keyIndex += 4;
		    		} while(keyIndex < passEnd);
		    		// Undoes the one-bit rotation and then inverts the opening swaps. The result
		    		// becomes left and right for the next pass or for output.
		    		int first = work1 >>> 1 | work1 << 31;
		    		int second = work2 >>> 1 | work2 << 31;
		    		temp = (second >>> 1 ^ first) & 0x55555555;
		    		first ^= temp;
		    		second ^= temp << 1;
		    		temp = (first >>> 8 ^ second) & 0xff00ff;
		    		second ^= temp;
		    		first ^= temp << 8;
		    		temp = (second >>> 2 ^ first) & 0x33333333;
		    		first ^= temp;
		    		second ^= temp << 2;
		    		temp = (first >>> 16 ^ second) & 0xffff;
		    		second ^= temp;
		    		first ^= temp << 16;
		    		temp = (second >>> 4 ^ first) & 0xf0f0f0f;
		    		left = first ^ temp;
		    		right = second ^ temp << 4;
		    		passEnd += 32;
		    	} while(passEnd <= scheduleLength);
		    	// With a null output the block is still processed, but nothing is written.
		    	if(output != null) {
		    		lsbf(left, output, outputOffset, 4);
		    		lsbf(right, output, outputOffset + 4, 4);
		    		outputOffset += 8;
		    	}
			}
		}
		catch(Exception ex)
		{
			// Any failure inside surfaces as a NullPointerException without the original cause.
			// This includes a null keySchedule when generateSubkeys has not run, or an index past
			// the end of input.
			throw new NullPointerException();
		}
    }

    /**
     * Builds the schedule for one direction from keyBytes, so setKey must have run first.
     * encryptFlag true yields an encryption schedule and sets decrypting to false.
     */
    protected void generateSubkeys(boolean encryptFlag) {
		keySchedule = computeKeySchedule(encryptFlag);
		decrypting = !encryptFlag;
    }

    private int[] computeKeySchedule(boolean encryptFlag) {
		int bitMasks[] = bitMaskTable;
		int numKeys = keyBytes.length;
		// Four ints per key byte: 32 for an 8-byte key and 96 for a 24-byte key. That is two ints
		// for each of 16 rounds per 8-byte chunk.
		int keySchedule[] = new int[numKeys * 4];
		int keyOffset = 0;
		boolean inOrder = encryptFlag;
		do {
		    int pc00 = lsbf(keyBytes, keyOffset);
		    int pc01 = lsbf(keyBytes, keyOffset + 4);
		    // Masked swaps and shifts rearrange the chunk's 64 bits into two halves, pc00 and
		    // pc01, which are cut to 28 bits at the end of this block.
		    int pc02 = (pc01 >>> 4 ^ pc00) & 0xf0f0f0f;
		    pc00 ^= pc02;
		    pc01 ^= pc02 << 4;
		    pc02 = (pc00 << 18 ^ pc00) & 0xcccc0000;
		    pc00 ^= pc02 ^ pc02 >>> 18;
		    pc02 = (pc01 << 18 ^ pc01) & 0xcccc0000;
		    pc01 ^= pc02 ^ pc02 >>> 18;
		    pc02 = (pc01 >>> 1 ^ pc00) & 0x55555555;
		    pc00 ^= pc02;
		    pc01 ^= pc02 << 1;
		    pc02 = (pc00 >>> 8 ^ pc01) & 0xff00ff;
		    pc01 ^= pc02;
		    pc00 ^= pc02 << 8;
		    pc02 = (pc01 >>> 1 ^ pc00) & 0x55555555;
		    pc00 ^= pc02;
		    pc01 ^= pc02 << 1;
		    pc02 = pc01 << 16 & 0xff0000 | pc01 & 0xff00 | pc01 >> 16 & 0xff | pc00 >> 4 & 0xf000000;
		    pc00 &= 0xfffffff;
		    pc01 = pc02;
		    int s = 0;
		    do {
		    	// Each round rotates both 28-bit halves right by 2 when bit s of the constant is
		    	// set, and by 1 otherwise. For s = 0 the constant is even, so the first rotation
		    	// is 1 bit.
		    	int sigRotate = (32508 >> s & 1) == 1 ? 2 : 1;
		    	pc00 = pc00 >>> sigRotate | pc00 << 28 - sigRotate;
		    	pc00 &= 0xfffffff;
		    	pc01 = pc01 >>> sigRotate | pc01 << 28 - sigRotate;
		    	pc01 &= 0xfffffff;
		    	// Each half is cut into four bit groups, each looked up in its own 64-entry group
		    	// of bitMaskTable and ORed together. pc00 uses groups 0 to 3 and pc01 uses groups
		    	// 4 to 7.
		    	int pcl = bitMasks[pc00 & 63] | bitMasks[64 | pc00 >> 6 & 3 | pc00 >> 7 & 60] | bitMasks[128 | pc00 >> 13 & 15 | pc00 >> 14 & 48] | bitMasks[192 | pc00 >> 20 & 1 | pc00 >> 21 & 6 | pc00 >> 22 & 56];
		    	int rcl = bitMasks[256 | pc01 & 63] | bitMasks[320 | pc01 >> 7 & 3 | pc01 >> 8 & 60] | bitMasks[384 | pc01 >> 15 & 63] | bitMasks[448 | pc01 >> 21 & 15 | pc01 >> 22 & 48];
		    	// Chooses where round s is stored. When encrypting, chunk k goes to base k*32, and
		    	// alternate chunks are stored in reverse round order. When decrypting, chunks are
		    	// placed from the end: for a 24-byte key, chunk 0 goes to base 64 reversed, chunk
		    	// 1 to 32 in order and chunk 2 to 0 reversed. For an 8-byte key, the one chunk
		    	// sits at 0 with its rounds reversed.
		    	int scheduleIndex = (encryptFlag ? keyOffset : numKeys - keyOffset - 8) * 4 + (inOrder ? s : 15 - s) * 2;
		    	// The low 16 bits of both halves form the first int, and their high 16 bits,
		    	// rotated left 4, form the second. cryptBlocks reads these at keyIndex and
		    	// keyIndex + 1.
		    	keySchedule[scheduleIndex] = rcl << 16 | pcl & 65535;
		    	pcl = pcl >>> 16 | rcl & -65536;
		    	keySchedule[scheduleIndex + 1] = pcl << 4 | pcl >>> 28;
		    } while(++s < 16);
		    inOrder = !inOrder;
		    keyOffset += 8;
		} while(keyOffset < numKeys);
		return keySchedule;
    }

    /**
     * Reads bitCount bits from a string holding 7 bits per character, most significant first. For
     * example, bitOffset 10 with bitCount 8 selects character 1, skips 3 bits and takes its low 4
     * bits, then takes the top 4 of character 2's 7 bits. Callers pass 6 or 8, so at most two
     * characters are read.
     */
    private static byte readPackedBits(String s, int bitOffset, int bitCount) {
		int k = bitOffset / 7;
		int l = bitOffset % 7;
		byte value = (byte)((byte)s.charAt(k) & 127 >>> l);
		int remaining = bitCount - (7 - l);
		if(remaining > 0)
		    return (byte)(value << remaining | (byte)s.charAt(k + 1) >>> 7 - remaining);
		if(remaining < 0)
		    return (byte)(value >>> -remaining);
		else
		    return value;
    }

    /**
     * Little-endian read: bytes 01 02 03 04 give 0x04030201.
     */
    public static int lsbf(byte bytes[], int offset) {
		return bytes[offset] & 255 | (bytes[offset + 1] & 255) << 8 | (bytes[offset + 2] & 255) << 16 | (bytes[offset + 3] & 255) << 24;
    }

    /**
     * Writes the low count bytes of value, least significant first. At least one byte is written,
     * even when count is 0.
     */
    public static void lsbf(int value, byte bytes[], int offset, int count) {
		int l = 0;
		do {
		    bytes[offset + l] = (byte)(value >>> l * 8);
		} while(++l < count);
    }

    /**
     * XORs each character with a mask that cycles every five positions, so applying it twice gives
     * back the input.
     */
    private static String unscrambleString(String value) {
        char chars[] = value.toCharArray();
        int length = chars.length;
        int j = 0;
        do
        {
        	short mask = 0;
        	switch(j % 5)
        	{
        		case 0:
        	        mask = 105;
        			break;
        		case 1:
        	        mask = 63;
        			break;
        		case 2:
        	        mask = 23;
        			break;
        		case 3:
        	        mask = 17;
        			break;
        		default:
        	        mask = 36;
        	}
        	chars[j] ^= mask;
        	j++;
        } while(j < length);
        return new String(chars);
    }

    /**
     * One of two 256-int tables read by every round, filled once by the static initializer one
     * byte lane at a time.
     */
    private static int spTable1[] = new int[256];
    private static int spTable2[] = new int[256];
    /**
     * Holds 512 ints in eight 64-entry groups, each turning a 6-bit pattern into scattered output
     * bits for computeKeySchedule.
     */
    private static int bitMaskTable[];
    /**
     * Set by generateSubkeys; its length fixes how many passes cryptBlocks makes.
     */
    protected int keySchedule[];
    byte keyBytes[];
    protected boolean decrypting;
    static 
    {
        // the two lookup tables are unpacked from bit-packed strings, one after the other
        String currentTable = unscrambleString("");
        String nextTable = unscrambleString("");
        int table[] = spTable1;
        while(true)
        {
            // For each byte lane, from most to least significant, the index walks all 256 entries
            // in runs of 64, each run controlled by one group from the string.
            int position = 0;
            int bit = 63;
            int repeats = 0;
            int value = 0;
            long bits = 0L;
            int byteShift = 3;
            do
            {
                int index = 0;
                do
                {
                    if(bits == 0L)
                    {
                        // A marker byte starts each group. A marker of 0 leaves the next 64
                        // entries unchanged in this lane and skips past them.
                        if((value = readPackedBits(currentTable, position, 8) & 255) == 0)
                        {
                            position += 8;
                            index += 64;
                            continue;
                        }
                        position += 8;
                        // A marker of 255 makes the next three groups all OR into the same 64
                        // entries, through repeats and the index rewind below.
                        if(value == 255)
                        {
                            repeats = 2;
                            continue;
                        }
                        bits = 0L;
                        int count = 0;
                        do
                        {
                            // Any other marker is the byte value itself, followed by 8 bytes read
                            // into a 64-bit mask, most significant first. Mask bit 63 maps to the
                            // first entry of the run.
                            bits = bits << 8 | readPackedBits(currentTable, position, 8) & 255;
                            position += 8;
                        } while(++count < 8);
                    }
                    if((bits & 1L << bit) != 0L)
                    {
                        // Each set mask bit places the marker value into lane byteShift of that
                        // entry, where lane 3 is the top byte.
                        table[index] |= value << byteShift * 8;
                    }
                    index++;
                    if(--bit < 0)
                    {
                        bit = 63;
                        bits = 0L;
                        if(repeats > 0)
                        {
                            repeats--;
                            index -= 64;
                        }
                    }
                } while(index < 256);
            } while(--byteShift >= 0);
            // After spTable1, the same decoding runs once more on the second string into spTable2,
            // and then the loop stops.
            if(table != spTable1)
                break;
            table = spTable2;
            currentTable = nextTable;
        }
		bitMaskTable = new int[64 * 8];
		String bitMasks = unscrambleString("");
		int bitNumber = 0;
		int offset = 0;
		int entry = 0;
		do
		{
		    int maskBit;
		    // Each 6-bit entry names the output bit to set. The value 32 is a gap that sets
		    // nothing and does not advance bitNumber.
		    if((maskBit = readPackedBits(bitMasks, entry * 6, 6)) != 32)
		    {
		        for(int pattern = 0; pattern < 64; pattern++)
		            if((1 << bitNumber & pattern) != 0)
		                bitMaskTable[offset + pattern] |= 1 << maskBit;
		
		        // Every six used entries fill one 64-entry group, after which offset moves to the
		        // next group.
		        bitNumber = (bitNumber + 1) % 6;
		        if(bitNumber == 0)
		            offset += 64;
		    }
		} while(++entry < 56);
    }
}
