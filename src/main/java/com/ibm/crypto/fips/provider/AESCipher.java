package com.ibm.crypto.fips.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public final class AESCipher extends CipherSpi implements KeyedCipher, AlgorithmStatus {
    
    private static final int M_None = 0;
    private static final int M_CBC = 1;
    private static final int M_CFB = 2;
    private static final int M_OFB = 3;
    private static final int M_PCBC = 4;
    
    private int modeId;
    private int blockSize;
    private int bufferedCount;
    private boolean decrypting;
    // bytes still missing to the next 16-byte boundary when the unit size is not 16
    private int padRemaining;
    private byte[] buffer;
    private Padding padding;
    private BlockCipher engine;
    private EngineState keyState;
    
    static Class ivSpecClass;
    
    public boolean isFipsApproved() {
        return true;
    }
    
    public AESCipher() {
        super();
        buffer = null;
        blockSize = 0;
        bufferedCount = 0;
        decrypting = false;
        padRemaining = 16;
        padding = null;
        engine = null;
        IBMJCEFIPS.ensureLoaded();
        if (!IBMJCEFIPS.isClassVerified(getClass())) {
            throw new SecurityException(decodeLiteral("gB(\u0014e_K>G&DK>\u0014h\\^mXiRN(P&UX\"Y&GB(\u0014vAE;]bVXjG&\\]#\u0014e\\N("));
        }
        try {
            initState();
            blockSize = 16;
            buffer = new byte[32];
            modeId = M_None;
            final BlockCipherWrapper cipher = new BlockCipherWrapper();
            cipher.setCipher(keyState);
            engine = cipher;
            padding = new PkcsPadding(16);
        }
        catch (final NoSuchAlgorithmException ex) {}
    }
    
    public AESCipher(final String chainMode, final String pad) throws NoSuchAlgorithmException, NoSuchPaddingException {
        blockSize = 0;
        bufferedCount = 0;
        decrypting = false;
        padRemaining = 16;
        buffer = null;
        padding = null;
        engine = null;
        IBMJCEFIPS.ensureLoaded();
        if (!IBMJCEFIPS.isClassVerified(getClass())) {
            throw new SecurityException(decodeLiteral("gB(\u0014e_K>G&DK>\u0014h\\^mXiRN(P&UX\"Y&GB(\u0014vAE;]bVXjG&\\]#\u0014e\\N("));
        }
        initState();
        blockSize = 16;
        buffer = new byte[32];
        if (chainMode.equalsIgnoreCase(decodeLiteral("vi\u000f"))) {
            modeId = M_None;
            final BlockCipherWrapper cipher = new BlockCipherWrapper();
            cipher.setCipher(keyState);
            engine = cipher;
        }
        else {
            this.applyMode(chainMode);
        }
        if (pad.equalsIgnoreCase(decodeLiteral("ca\u000eg3cK)Po]M"))) {
            padding = new PkcsPadding(16);
        }
        else {
            this.applyPadding(pad);
        }
    }
    
    private void initState() {
        keyState = new EngineState();
    }
    
    protected void engineSetMode(final String chainMode) throws NoSuchAlgorithmException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            this.applyMode(chainMode);
            return;
        }
        throw new FIPSRuntimeException();
    }
    
    protected void applyMode(final String chainMode) throws NoSuchAlgorithmException {
        if (chainMode == null) {
            throw new NoSuchAlgorithmException(decodeLiteral("~E)Q&ZYmZs_F"));
        }
        final String upper = chainMode.toUpperCase();
        if (upper.equals(decodeLiteral("vi\u000f"))) {
            return;
        }
        if (upper.equals(decodeLiteral("ph\u000e"))) {
            modeId = M_CBC;
            final CbcMode cbcEng = new CbcMode();
            cbcEng.setCipher(keyState);
            engine = cbcEng;
            return;
        }
        if (upper.startsWith(decodeLiteral("pl\u000f"))) {
            modeId = M_CFB;
            CfbMode feedCip = null;
            if (chainMode.length() > 3) {
                Integer fb = null;
                try {
                    fb = Integer.valueOf(chainMode.substring(3));
                }
                catch (final NumberFormatException e) {
                    throw new NoSuchAlgorithmException(new StringBuffer().append(decodeLiteral("zD;UjZNmYiWOm")).append(chainMode).append(decodeLiteral("\u0009\n9\\c\u0013L(QbQK._&@C7Q&^_>@&QOmU&]_ VcA\n\"R&QC9G")).toString());
                }
                int feedbackBits = 0;
                if (fb != null) {
                    feedbackBits = fb;
                    if (feedbackBits % 8 == 0 && (blockSize = feedbackBits >> 3) <= 16) {
                        feedCip = new CfbMode(blockSize);
                        feedCip.setCipher(keyState);
                        engine = feedCip;
                        return;
                    }
                }
                throw new NoSuchAlgorithmException(new StringBuffer().append(decodeLiteral("uO(PdRI&\u0014uZP(\u0014kFY9\u0014dV\n,\u0014kFF9]v_Om[`\u0013\u0012mVoGYmAv\u0013^\"\u00147\u0001\u0012w\u0014")).append(chainMode).toString());
            }
            feedCip = new CfbMode(16);
            feedCip.setCipher(keyState);
            engine = feedCip;
            return;
        }
        if (upper.startsWith(decodeLiteral("|l\u000f"))) {
            modeId = M_OFB;
            OfbMode feedCip = null;
            if (chainMode.length() > 3) {
                Integer fb = null;
                try {
                    fb = Integer.valueOf(chainMode.substring(3));
                }
                catch (final NumberFormatException e) {
                    throw new NoSuchAlgorithmException(new StringBuffer().append(decodeLiteral("zD;UjZNmYiWOm")).append(chainMode).append(decodeLiteral("\u0009\n9\\c\u0013L(QbQK._&@C7Q&^_>@&QOmU&]_ VcA\n\"R&QC9G")).toString());
                }
                int feedbackBits = 0;
                if (fb != null) {
                    feedbackBits = fb;
                    if (feedbackBits % 8 == 0 && (blockSize = feedbackBits >> 3) <= 16) {
                        feedCip = new OfbMode(blockSize);
                        feedCip.setCipher(keyState);
                        engine = feedCip;
                        return;
                    }
                }
                throw new NoSuchAlgorithmException(new StringBuffer().append(decodeLiteral("uO(PdRI&\u0014uZP(\u0014kFY9\u0014dV\n,\u0014kFF9]v_Om[`\u0013\u0012mVoGYmAv\u0013^\"\u00147\u0001\u0012w\u0014")).append(chainMode).toString());
            }
            feedCip = new OfbMode(16);
            feedCip.setCipher(keyState);
            engine = feedCip;
            return;
        }
        if (upper.equals(decodeLiteral("ci\u000fw"))) {
            modeId = M_PCBC;
            final CfbCipher pcbcCipher = new CfbCipher();
            pcbcCipher.setCipher(keyState);
            engine = pcbcCipher;
            return;
        }
        throw new NoSuchAlgorithmException(new StringBuffer().append(decodeLiteral("~E)Q&")).append(chainMode).append(decodeLiteral("\u0013C>\u0014h\\^mGsCZ\"FrVN")).toString());
    }
    
    protected void engineSetPadding(final String pad) throws NoSuchPaddingException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            this.applyPadding(pad);
            return;
        }
        throw new FIPSRuntimeException();
    }
    
    protected void applyPadding(final String pad) throws NoSuchPaddingException {
        if (pad == null) {
            throw new NoSuchPaddingException(decodeLiteral("cK)Po]Mm]u\u0013D8Xj"));
        }
        if (pad.equalsIgnoreCase(decodeLiteral("ca\u000eg3cK)Po]M"))) {
            return;
        }
        if (pad.equalsIgnoreCase(decodeLiteral("}E\u001dUbWC#S"))) {
            padding = null;
            return;
        }
        throw new NoSuchPaddingException(new StringBuffer().append(decodeLiteral("cK)Po]Mm")).append(pad).append(decodeLiteral("\u0013C>\u0014h\\^mGsCZ\"FrVN")).toString());
    }
    
    protected int engineGetBlockSize() throws FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.getBlockSize();
        }
        throw new FIPSRuntimeException();
    }
    
    protected int getBlockSize() {
        return 16;
    }
    
    protected int engineGetOutputSize(final int inputLen) throws FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.getOutputSizeFor(inputLen);
        }
        throw new FIPSRuntimeException();
    }
    
    protected int getOutputSizeFor(final int inputLen) {
        final int totalDataLen = bufferedCount + inputLen;
        if (padding == null) {
            return totalDataLen;
        }
        if (decrypting) {
            return totalDataLen;
        }
        if (blockSize != 16) {
            if (totalDataLen < padRemaining) {
                return padRemaining;
            }
            return totalDataLen + 16 - (totalDataLen - padRemaining) % 16;
        }
        else {
            final int padLen = padding.padLength(totalDataLen);
            return totalDataLen + padLen;
        }
    }
    
    protected byte[] engineGetIV() throws FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.getIv();
        }
        throw new FIPSRuntimeException();
    }
    
    protected byte[] getIv() {
        if (modeId == M_None) {
            return null;
        }
        return ((FeedbackCipher)engine).getIV();
    }
    
    protected AlgorithmParameters engineGetParameters() throws FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.buildParameters();
        }
        throw new FIPSRuntimeException();
    }
    
    protected AlgorithmParameters buildParameters() {
        AlgorithmParameters param = null;
        if (modeId == M_None) {
            return null;
        }
        final IvParameterSpec ivs = new IvParameterSpec(this.getIv());
        try {
            param = AlgorithmParameters.getInstance(decodeLiteral("ro\u001e"), decodeLiteral("`_#~Ev"));
        }
        catch (final NoSuchAlgorithmException ex) {
            throw new RuntimeException(decodeLiteral("ro\u001e\u0014vRX,YcGO?G&RX(\u0014h\\^mUpRC!Ud_O"));
        }
        catch (final NoSuchProviderException ex2) {
            throw new RuntimeException(decodeLiteral("gB(\u0014UFD\u0007wC\u0013Z?[pZN(F&ZYmZiG\n$ZuGK!XcW"));
        }
        try {
            param.init(ivs);
            return param;
        }
        catch (final InvalidParameterSpecException ex3) {
            throw new RuntimeException(decodeLiteral("gB(\u0014Oe\n.Uh]E9\u0014o]C9]g_C>Q&GB(\u0014GvymDgAK QrVX>"));
        }
    }
    
    protected void engineInit(final int mode, final Key key, final java.security.SecureRandom rand) throws InvalidKeyException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            this.initCipher(mode, key, rand);
            return;
        }
        throw new FIPSRuntimeException();
    }
    
    protected void initCipher(final int mode, final Key key, final java.security.SecureRandom rand) throws InvalidKeyException {
        if (mode == Cipher.DECRYPT_MODE || mode == Cipher.UNWRAP_MODE) {
            if (modeId != M_None) {
                throw new InvalidKeyException(decodeLiteral("wO.F\u007fC^$[h\u0013C#\u0014g\u0013L(QbQK._&^E)Q&]O(Pu\u0013K#\u0014Oe"));
            }
            decrypting = true;
        }
        else {
            decrypting = false;
        }
        if (key == null) {
            throw new InvalidKeyException(decodeLiteral("gB(\u0014mVSm]u\u0013D8Xj"));
        }
        bufferedCount = 0;
        padRemaining = 16;
        if (modeId != M_None && rand != null) {
            final byte[] iv = new byte[16];
            rand.nextBytes(iv);
            final IvParameterSpec ivps = new IvParameterSpec(iv);
            try {
                engine.init(key, ivps);
                keyState.markInitialized();
            }
            catch (final InvalidAlgorithmParameterException ex) {}
            return;
        }
        engine.init(key);
        keyState.markInitialized();
    }
    
    protected void engineInit(final int mode, final Key key, final AlgorithmParameterSpec param, final java.security.SecureRandom rand) throws InvalidKeyException, InvalidAlgorithmParameterException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            this.initCipherWithSpec(mode, key, param, rand);
            return;
        }
        throw new FIPSRuntimeException();
    }
    
    protected void initCipherWithSpec(final int mode, final Key key, final AlgorithmParameterSpec param, final java.security.SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (mode == Cipher.DECRYPT_MODE || mode == Cipher.UNWRAP_MODE) {
            if (modeId != M_None && param == null) {
                throw new InvalidAlgorithmParameterException(decodeLiteral("wO.F\u007fC^$[h\u0013C#\u0014g\u0013L(QbQK._&^E)Q&]O(Pu\u0013K#\u0014Oe"));
            }
            decrypting = true;
        }
        else {
            decrypting = false;
        }
        if (key == null) {
            throw new InvalidKeyException(decodeLiteral("gB(\u0014mVSm]u\u0013D8Xj"));
        }
        bufferedCount = 0;
        padRemaining = 16;
        if (modeId == M_None) {
            engine.init(key);
            keyState.markInitialized();
            return;
        }
        if (param != null) {
            if (!(param instanceof IvParameterSpec)) {
                throw new InvalidAlgorithmParameterException(decodeLiteral("gB(\u0014vRX,YcGO?G&^_>@&QOmUh\u0013c;dgAK QrVX\u001eDcP"));
            }
            engine.init(key, (IvParameterSpec)param);
            keyState.markInitialized();
        }
        else if (random == null) {
            engine.init(key);
            keyState.markInitialized();
        }
        else {
            final byte[] ivBytes = new byte[16];
            random.nextBytes(ivBytes);
            final IvParameterSpec ivps = new IvParameterSpec(ivBytes);
            engine.init(key, ivps);
            keyState.markInitialized();
        }
    }
    
    protected void engineInit(final int mode, final Key key, final AlgorithmParameters param, final java.security.SecureRandom rand) throws InvalidKeyException, InvalidAlgorithmParameterException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            this.initCipherWithParams(mode, key, param, rand);
            return;
        }
        throw new FIPSRuntimeException();
    }
    
    protected void initCipherWithParams(final int mode, final Key key, final AlgorithmParameters params, final java.security.SecureRandom rand) throws InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec param = null;
        if (params != null) {
            try {
                param = (IvParameterSpec)params.getParameterSpec((AESCipher.ivSpecClass == null) ? (AESCipher.ivSpecClass = classForName(decodeLiteral("YK;U~\u001dI?MvGEcGvVIc}pcK?UkV^(FUCO."))) : AESCipher.ivSpecClass);
            }
            catch (final InvalidParameterSpecException ex) {
                throw new InvalidAlgorithmParameterException(decodeLiteral("gB(\u0014vRX,YcGO?G&[E!P&]Em}P"));
            }
        }
        this.initCipherWithSpec(mode, key, param, rand);
    }
    
    protected byte[] engineUpdate(final byte[] input, final int inOffset, final int inLen) throws FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.updateBytes(input, inOffset, inLen);
        }
        throw new FIPSRuntimeException();
    }
    
    protected byte[] updateBytes(final byte[] input, final int inOffset, final int inLen) {
        byte[] output = null;
        byte[] newOutput = null;
        try {
            output = new byte[this.getOutputSizeFor(inLen)];
            final int actualLen = this.updateInto(input, inOffset, inLen, output, 0);
            if (actualLen < output.length) {
                newOutput = new byte[actualLen];
                System.arraycopy(output, 0, newOutput, 0, actualLen);
            }
            else {
                newOutput = output;
            }
        }
        catch (final ShortBufferException ex) {}
        return newOutput;
    }
    
    protected int engineUpdate(final byte[] input, final int inOffset, final int inLen, final byte[] output, final int outOffset) throws ShortBufferException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.updateInto(input, inOffset, inLen, output, outOffset);
        }
        throw new FIPSRuntimeException();
    }
    
    protected int updateInto(final byte[] input, int inOffset, int inLen, final byte[] output, int outOffset) throws ShortBufferException {
        int availableLen = bufferedCount + inLen;
        // with padding on decryption the last block is held back for doFinal
        if (padding != null && decrypting) {
            availableLen -= 16;
        }
        if (availableLen < 0) {
            availableLen = 0;
        }
        int outLen = availableLen - availableLen % blockSize;
        if (output == null || output.length - outOffset < outLen) {
            throw new ShortBufferException(new StringBuffer().append(decodeLiteral("gB(\u0014iF^=Ar\u0013H8R`VXm]u\u0013^\"[&@B\"Fr\u0009\n")).append(outLen).append(decodeLiteral("\u0013H4@c@\n,Fc\u0013D(QbVN")).toString());
        }
        if (outLen > 0) {
            final byte[] totalInput = new byte[outLen];
            int inputBufdLen = outLen - bufferedCount;
            int outBufdLen = bufferedCount;
            if (inputBufdLen < 0) {
                inputBufdLen = 0;
                outBufdLen = outLen;
            }
            if (bufferedCount != 0) {
                System.arraycopy(buffer, 0, totalInput, 0, outBufdLen);
            }
            if (inputBufdLen > 0) {
                System.arraycopy(input, inOffset, totalInput, outBufdLen, inputBufdLen);
            }
            try {
                if (decrypting) {
                    engine.decrypt(totalInput, 0, outLen, output, outOffset);
                }
                else {
                    engine.encrypt(totalInput, 0, outLen, output, outOffset);
                }
            }
            catch (final IllegalBlockSizeException ex) {}
            if (blockSize != 16) {
                if (outLen < padRemaining) {
                    padRemaining -= outLen;
                }
                else {
                    padRemaining = 16 - (outLen - padRemaining) % 16;
                }
            }
            inLen -= inputBufdLen;
            inOffset += inputBufdLen;
            outOffset += outLen;
            bufferedCount -= outBufdLen;
            if (bufferedCount > 0) {
                System.arraycopy(buffer, outBufdLen, buffer, 0, bufferedCount);
            }
        }
        if (inLen > 0) {
            System.arraycopy(input, inOffset, buffer, bufferedCount, inLen);
        }
        bufferedCount += inLen;
        if (outLen < 0) {
            outLen = 0;
        }
        return outLen;
    }
    
    protected byte[] engineDoFinal(final byte[] input, final int inOffset, final int inLen) throws IllegalBlockSizeException, BadPaddingException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.doFinalBytes(input, inOffset, inLen);
        }
        throw new FIPSRuntimeException();
    }
    
    protected byte[] doFinalBytes(final byte[] input, final int inOffset, final int inLen) throws IllegalBlockSizeException, BadPaddingException {
        byte[] output = null;
        byte[] newOutput = null;
        try {
            output = new byte[this.getOutputSizeFor(inLen)];
            final int actualLen = this.doFinalInto(input, inOffset, inLen, output, 0);
            if (actualLen < output.length) {
                newOutput = new byte[actualLen];
                if (actualLen != 0) {
                    System.arraycopy(output, 0, newOutput, 0, actualLen);
                }
            }
            else {
                newOutput = output;
            }
        }
        catch (final ShortBufferException ex) {}
        return newOutput;
    }
    
    protected int engineDoFinal(final byte[] input, final int inOffset, final int inLen, final byte[] output, final int outOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.doFinalInto(input, inOffset, inLen, output, outOffset);
        }
        throw new FIPSRuntimeException();
    }
    
    protected int doFinalInto(final byte[] input, final int inOffset, final int inputLength, final byte[] output, final int outOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        final int totalDataLength = bufferedCount + inputLength;
        int outReqd = totalDataLength;
        int padLen = 0;
        if (blockSize != 16) {
            if (totalDataLength < padRemaining) {
                padRemaining -= totalDataLength;
            }
            else {
                padRemaining = 16 - (totalDataLength - padRemaining) % 16;
            }
            padLen = padRemaining;
        }
        else if (padding != null) {
            padLen = padding.padLength(totalDataLength);
        }
        if (padRemaining > 0 && padRemaining != 16 && padding != null && decrypting) {
            throw new IllegalBlockSizeException(decodeLiteral("gB(\u0014o]Z8@&_O#Sr[\n$G&]E9\u0014g\u0013G8XrZZ!Q&\\Lm\u00050\u0013H4@c@"));
        }
        if (!decrypting && padding != null) {
            outReqd += padLen;
        }
        if (output == null || (output.length - outOffset < outReqd && (!decrypting || padding == null))) {
            throw new ShortBufferException(new StringBuffer().append(decodeLiteral("gB(\u0014iF^=Ar\u0013H8R`VXm[`\u0013")).append(output.length - outOffset).append(decodeLiteral("\u0013H4@c@\n$G&GE\"\u0014u[E?@<\u0013")).append(outReqd).append(decodeLiteral("\u0013H4@c@\n,Fc\u0013D(QbVN")).toString());
        }
        byte[] tempBuffer = null;
        int finalLen;
        if (padding != null && !decrypting) {
            final byte[] totalInput = new byte[outReqd];
            if (bufferedCount != 0) {
                System.arraycopy(buffer, 0, totalInput, 0, bufferedCount);
            }
            if (inputLength != 0) {
                System.arraycopy(input, inOffset, totalInput, bufferedCount, inputLength);
            }
            padding.padWithLen(totalInput, totalDataLength, padLen);
            finalLen = this.cryptBlocks(totalInput, 0, output, outOffset, outReqd);
        }
        else {
            byte[] finalBuffer = output;
            int finalOffset = outOffset;
            if (padding != null) {
                tempBuffer = new byte[totalDataLength];
                finalBuffer = tempBuffer;
                finalOffset = 0;
            }
            if (bufferedCount == 0) {
                finalLen = this.cryptBlocks(input, inOffset, finalBuffer, finalOffset, inputLength);
            }
            else {
                final byte[] totalInput2 = new byte[totalDataLength];
                System.arraycopy(buffer, 0, totalInput2, 0, bufferedCount);
                if (inputLength != 0) {
                    System.arraycopy(input, inOffset, totalInput2, bufferedCount, inputLength);
                }
                finalLen = this.cryptBlocks(totalInput2, 0, finalBuffer, finalOffset, totalDataLength);
            }
        }
        if (decrypting && padding != null) {
            int newFinalLen;
            if ((newFinalLen = padding.unpad(tempBuffer, 0, finalLen)) < 0) {
                throw new BadPaddingException(decodeLiteral("gB(\u0014`ZD,X&QF\"Wm\u0013C>\u0014h\\^mDt\\Z(FjJ\n=UbWO)"));
            }
            finalLen = newFinalLen;
            if (output.length - outOffset < finalLen) {
                throw new ShortBufferException(new StringBuffer().append(decodeLiteral("gB(\u0014iF^=Ar\u0013H8R`VXm[`\u0013")).append(output.length - outOffset).append(decodeLiteral("\u0013H4@c@\n$G&GE\"\u0014u[E?@<\u0013")).append(finalLen).append(decodeLiteral("\u0013H4@c@\n,Fc\u0013D(QbVN")).toString());
            }
            for (int i = 0; i < finalLen; ++i) {
                output[outOffset + i] = tempBuffer[i];
            }
        }
        bufferedCount = 0;
        padRemaining = 16;
        if (modeId != M_None) {
            ((FeedbackCipher)engine).reset();
        }
        return finalLen;
    }
    
    private int cryptBlocks(final byte[] inData, final int startOffset, final byte[] outData, final int outOffset, final int len) throws IllegalBlockSizeException {
        if (inData == null || len == 0) {
            return 0;
        }
        // the stream-like modes accept any length
        if (modeId == M_CFB || modeId == M_OFB) {
            if (decrypting) {
                engine.decrypt(inData, startOffset, len, outData, outOffset);
            }
            else {
                engine.encrypt(inData, startOffset, len, outData, outOffset);
            }
            return len;
        }
        if (len % blockSize != 0) {
            if (padding != null) {
                throw new IllegalBlockSizeException(new StringBuffer().append(decodeLiteral("wO.F\u007fC^$Za\u0013]$@n\u0013Z,PbZD*\u0014hVO)G&RDm]hC_9\u0014jVD*@n\u0013^%Ur\u0013C>\u0014g\u0013G8XrZZ!Q&\\Lm")).append(blockSize).append(decodeLiteral("\u0013H4@c@")).toString());
            }
            throw new IllegalBlockSizeException(new StringBuffer().append(decodeLiteral("gB(\u0014o]Z8@&_O#Sr[\n$G&]E9\u0014g\u0013G8XrZZ!Q&\\Lm")).append(blockSize).append(decodeLiteral("\u0013H4@c@")).toString());
        }
        else {
            if (decrypting) {
                engine.decrypt(inData, startOffset, len, outData, outOffset);
            }
            else {
                engine.encrypt(inData, startOffset, len, outData, outOffset);
            }
            return len;
        }
    }
    
    protected byte[] engineWrap(final Key key) throws IllegalBlockSizeException, InvalidKeyException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.wrapKey(key);
        }
        throw new FIPSRuntimeException();
    }
    
    protected byte[] wrapKey(final Key key) throws IllegalBlockSizeException, InvalidKeyException {
        byte[] wrappedKey = null;
        try {
            final byte[] encodedKey = key.getEncoded();
            if (encodedKey == null || encodedKey.length == 0) {
                throw new InvalidKeyException(decodeLiteral("gB(\u0014mVSm\\g@\n#[&VD.[bZD*"));
            }
            wrappedKey = this.doFinalBytes(encodedKey, 0, encodedKey.length);
        }
        catch (final BadPaddingException ex) {}
        return wrappedKey;
    }
    
    protected Key engineUnwrap(final byte[] wrappedKey, final String algorithm, final int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.unwrapKey(wrappedKey, algorithm, wrappedKeyType);
        }
        throw new FIPSRuntimeException();
    }
    
    protected Key unwrapKey(final byte[] wrappedKey, final String algorithm, final int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
        Key keySpec = null;
        byte[] encodedKey = null;
        try {
            encodedKey = this.doFinalBytes(wrappedKey, 0, wrappedKey.length);
        }
        catch (final BadPaddingException ex) {
            throw new InvalidKeyException();
        }
        catch (final IllegalBlockSizeException ex2) {
            throw new InvalidKeyException();
        }
        switch (wrappedKeyType) {
            case Cipher.PUBLIC_KEY: {
                keySpec = ConstructKeys.constructPublicKey(encodedKey, algorithm);
                break;
            }
            case Cipher.PRIVATE_KEY: {
                keySpec = ConstructKeys.constructPrivateKey(encodedKey, algorithm);
                break;
            }
            case Cipher.SECRET_KEY: {
                keySpec = ConstructKeys.constructSecretKey(encodedKey, algorithm);
                break;
            }
        }
        return keySpec;
    }
    
    protected int engineGetKeySize(final Key key) throws InvalidKeyException, FIPSRuntimeException {
        if (SelfTest.isFipsRunnable()) {
            return this.getKeyBits(key);
        }
        throw new FIPSRuntimeException();
    }
    
    protected int getKeyBits(final Key key) throws InvalidKeyException {
        return key.getEncoded().length * 8;
    }
    
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static String decodeLiteral(final String s) {
        final char[] array = s.toCharArray();
        final int len = array.length;
        int index = 0;
        // each character is XORed with a repeating five-value key
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 52;
                    break;
                default:
                    mask = 6;
                    break;
            }
            array[index] = (char)(array[index] ^ mask);
            index++;
        } while (index < len);
        return new String(array);
    }
}
