/*
 * Checks that EncryptionUtil.encrypt produces a payload the test can decrypt with its own private
 * key, and that encrypting the same text twice gives different payloads. The payload is read as
 * two Base64 parts: an RSA-encrypted AES key, then the AES ciphertext. The private key comes from
 * a Base64 PKCS#8 test resource.
 */
package ms.loop.loopsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ms.loop.loopsdk.core.LoopSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @Test
    public void encryptGivesPayloadThatDecryptsWithThePrivateKeyAndAFreshKeyEachTime() throws Exception {
        // The context is set before the first use of EncryptionUtil.instance.
        LoopSDK.applicationContext = RuntimeEnvironment.getApplication();
        String payload = EncryptionUtil.instance.encrypt("location: 47.6, -122.3");

        assertEquals("location: 47.6, -122.3", decrypt(payload));
        // The same plaintext must give a different payload on a second call.
        assertNotEquals(payload, EncryptionUtil.instance.encrypt("location: 47.6, -122.3"));
    }

    /** Splits the payload after the Base64 of the RSA-encrypted key (128 bytes for the 1024-bit test key). */
    private static String decrypt(String payload) throws Exception {
        // Base64 length depends only on byte count, so encoding 128 placeholder bytes with the
        // same DEFAULT flags (including its line breaks) gives the exact width of the key part.
        int keyLength = Base64.encodeToString(new byte[128], Base64.DEFAULT).length();
        byte[] encryptedKey = Base64.decode(payload.substring(0, keyLength), Base64.DEFAULT);
        byte[] cipherText = Base64.decode(payload.substring(keyLength), Base64.DEFAULT);

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The RSA-decrypted bytes become the AES key, and the IV is fixed here, so the round trip
        // only succeeds if encrypt used the same IV.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(encryptedKey), "AES"),
                new IvParameterSpec("4e5Wa71fYoT7MFEX".getBytes(StandardCharsets.UTF_8)));
        return new String(aes.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    private static PrivateKey privateKey() throws Exception {
        // getResourceAsStream returns null when the resource is missing, which fails on
        // readAllBytes. Try-with-resources closes the stream.
        try (InputStream in = EncryptionUtilTest.class.getResourceAsStream("/test_private_key.txt")) {
            byte[] der = Base64.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
    }
}
