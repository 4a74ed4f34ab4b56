/*
 * Turns a Base64 string back into text by decoding it and then decrypting the bytes with AES under
 * one fixed key that is built from a constant string.
 */
package unnamed;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    /**
     * The key is the bytes of this constant in the platform default charset, and their count sets
     * the AES key size.
     */
    private static final byte[] keyBytes = "YOUR_AES_KEY_PLACEHOLDER_32BYTES".getBytes();

    public static String decrypt(String input
    ) throws InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Key key = buildKey();
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The input must be Base64 of a whole ciphertext; a wrong length or padding throws instead
        // of returning partial text.
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
        // The decrypted bytes become text in the platform default charset.
        String decryptedString = new String(decryptedBytes);
        return decryptedString;
    }

    private static Key buildKey() {
        return new SecretKeySpec(keyBytes, "AES");
    }

}
