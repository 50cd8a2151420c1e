/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Encoding turns the text
 * into UTF-8, encrypts it and Base64-encodes the result; decoding reverses those steps. Both build
 * a new Cipher through cipher() on every call.
 */
package th.zenbeno.loginsdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC with a zero IV, so the same text and key always give the same Base64 text; the key
 * is a 32-character string.
 */
public class AES256Cipher {
    /**
     * Sixteen bytes, because CBC needs an IV the size of one AES block.
     */
    private static final byte[] IV = new byte[16];

    public static String AES_Encode(String strText, String strKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Base64.DEFAULT breaks long output into lines, so the result may contain newlines;
        // Base64.decode with the same flag in AES_Decode accepts them.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, strKey).doFinal(strText.getBytes("UTF-8")), Base64.DEFAULT);
    }

    public static String AES_Decode(String strText, String strKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return new String(cipher(Cipher.DECRYPT_MODE, strKey).doFinal(Base64.decode(strText, Base64.DEFAULT)), "UTF-8");
    }

    private static Cipher cipher(int intMode, String strKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 bytes are the AES key as they stand: 32 ASCII characters give 256 bits,
        // and a byte length other than 16, 24 or 32 makes init throw InvalidKeyException.
        cipher.init(intMode, new SecretKeySpec(strKey.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
