package ms.loop.loopsdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ms.loop.loopsdk.R;
import ms.loop.loopsdk.core.LoopSDK;

/**
 * <h1>Utility for encrypting with RSA + AES</h1>
 */
public class EncryptionUtil {

    private SecretKey secretKey;
    private PublicKey publicKey;
    private boolean encryptionSupported = false;
    private Cipher aesCipher;
    private Cipher rsaCipher;
    private final SecureRandom random = new SecureRandom();
    /**
     * Built when the class is first touched, so LoopSDK.applicationContext must already be set.
     * With no public key resource the ciphers stay null and encrypt returns null.
     */
    public static EncryptionUtil instance = new EncryptionUtil();

    /**
     * Sets up the ciphers; does nothing if no public key resource is configured
     */
    private EncryptionUtil() {
        try {
            String publicKeyResource = LoopSDK.applicationContext.getResources().getString(R.string.publickey);
            if (publicKeyResource.isEmpty()) {
                return;
            }

            // initialize AES cipher with a secret key
            aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Needs aesCipher, so it must follow Cipher.getInstance above.
            initAesKey();

            // create public key from string
            byte[] keyBytes = Base64.decode(publicKeyResource, Base64.DEFAULT);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(spec);

            // initialize RSA cipher
            rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Set only once both ciphers are ready; any exception caught below leaves it false.
            encryptionSupported = true;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypt a string using AES
     *
     * @param data string data that needs to be encrypted using AES
     * @return Base64-encoded RSA-encrypted key followed by the Base64-encoded encrypted text, or null on failure
     */
    public synchronized String encrypt(String data) {
        try {
            // A fresh key is made on each call. encryptKey below must run in the same synchronized
            // call so the RSA block wraps the key that encrypted this message.
            initAesKey();
            byte[] input = data.getBytes("UTF8");
            // Leaves room for PKCS5 padding: a 20-byte input needs 32 bytes, and a 16-byte input
            // also needs 32.
            byte[] cipherText = new byte[aesCipher.getOutputSize(input.length)];

            int ctLength = aesCipher.update(input, 0, input.length, cipherText, 0);
            aesCipher.doFinal(cipherText, ctLength);
            String cipherMessage = Base64.encodeToString(cipherText, Base64.DEFAULT);

            String encryptedKey = Base64.encodeToString(encryptKey(), Base64.DEFAULT);
            // Each Base64.DEFAULT block ends with a newline, which separates the key block from
            // the message block.
            return String.format("%s%s", encryptedKey, cipherMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Creates a new AES key and initializes the AES cipher with it
     */
    private void initAesKey() throws InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
        // 32 random bytes give an AES-256 key.
        byte[] key = new byte[32];
        random.nextBytes(key);
        secretKey = new SecretKeySpec(key, "AES");
        // AES in CBC mode requires a 16-byte IV.
        byte[] iv = "4e5Wa71fYoT7MFEX".getBytes("UTF-8");
        aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
    }

    /**
     * Encrypt the AES key using RSA
     *
     * @return encrypted key
     */
    public byte[] encryptKey() {
        try {
            return rsaCipher.doFinal(secretKey.getEncoded());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // On failure this returns a single zero byte rather than null.
        return new byte[1];
    }
}
