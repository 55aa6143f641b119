/*
 * Exercises each registered service once through the standard JCA factories, naming this provider
 * explicitly so that its services are used regardless of provider order. Keys that this provider
 * does not generate, such as the AES and DSA keys, come from whichever installed provider supplies
 * them. Each step prints a result, and the round trips report whether decryption gives the message
 * back.
 */
package example;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;

/**
 * Installs the provider and uses each of its services once, as a JCA
 * caller does.
 */
public class ProviderExample {

    public static void main(String[] args) throws Exception {
        Provider provider = new IBMJCEFIPS();
        // Installs the provider at the lowest priority; the lookups below pass the provider object
        // itself, so priority does not matter.
        Security.addProvider(provider);
        System.out.println("Installed: " + provider.getName() + " " + provider.getInfo());
        byte[] message = "A message for the provider".getBytes("UTF-8");

        // No provider is named, so the key comes from the first installed provider with an AES
        // KeyGenerator.
        SecretKey aesKey = KeyGenerator.getInstance("AES").generateKey();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
        // No IV is given, so the cipher chooses one; decryption must be given the same value.
        aes.init(Cipher.ENCRYPT_MODE, aesKey);
        byte[] sealed = aes.doFinal(message);
        // The parameters hold the IV chosen at encryption; without them CBC could not decrypt the
        // first block.
        aes.init(Cipher.DECRYPT_MODE, aesKey, aes.getParameters());
        System.out.println("AES/CBC/PKCS5Padding: " + sealed.length + " bytes, decrypts back: "
            + Arrays.equals(message, aes.doFinal(sealed)));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", provider);
        // A 1024-bit modulus, so the RSA output below is 128 bytes.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        System.out.println("RSA key pair: " + ((RSAPublicKey) pair.getPublic()).getModulus().bitLength() + " bits");

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // The public key encrypts and the private key decrypts, so the round trip checks both
        // halves of the generated pair.
        byte[] rsaSealed = rsa.doFinal(message);
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        System.out.println("RSA/ECB/PKCS1Padding: " + rsaSealed.length + " bytes, decrypts back: "
            + Arrays.equals(message, rsa.doFinal(rsaSealed)));

        KeyFactory rsaFactory = KeyFactory.getInstance("RSA", provider);
        // Reads modulus and exponent back out of this provider's own public key object.
        RSAPublicKeySpec spec = rsaFactory.getKeySpec(pair.getPublic(), RSAPublicKeySpec.class);
        System.out.println("RSA key factory: public exponent " + spec.getPublicExponent());

        // The DSA pair comes from another installed provider, since this one registers no DSA
        // generator.
        KeyPair dsaPair = KeyPairGenerator.getInstance("DSA").generateKeyPair();
        KeyFactory dsaFactory = KeyFactory.getInstance("DSA", provider);
        // Only the public key's X.509 bytes cross between the providers, and this provider's
        // factory must parse them.
        System.out.println("DSA key factory: " + dsaFactory.generatePublic(
            new X509EncodedKeySpec(dsaPair.getPublic().getEncoded())).getFormat() + " public key read");
    }
}
