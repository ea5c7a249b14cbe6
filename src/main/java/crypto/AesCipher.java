/*
 * Provides static encrypt and decrypt that normalize the key to 16 characters in the same way, so
 * both derive the same key bytes. encrypt returns Base64 without line wrapping, and decrypt
 * reverses it. Both return null on failure instead of throwing.
 */
package crypto;

import android.text.TextUtils;
import android.util.Base64;

import strings.StringDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String encrypt(String data, String key) {
        try {
            // A null or empty key prints a message and yields null.
            if (TextUtils.isEmpty(key)) {
                System.out.print(StringDecoder.decode(new byte[]{}, ""));
                return null;
            }
            int strLen = key.length();

            // Longer keys keep their first 16 characters; shorter ones get the decoded string
            // appended once per missing character, so a 10-character key gets 6 appends.
            if (strLen != 16) {
                if (strLen > 16)
                    key = key.substring(0, 16);
                else if (strLen < 16) {
                    int lengthToAppend = 16 - strLen;
                    for (int i = 0; i < lengthToAppend; i++) {
                        key += StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }

            // The normalized key string is converted to bytes and used directly as the secret key.
            byte[] raw = key.getBytes(StringDecoder.decode(new byte[]{}, ""));
            SecretKeySpec skeySpec = new SecretKeySpec(raw, StringDecoder.decode(new byte[]{}, ""));
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            // init receives only the key, with no parameter spec.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(data.getBytes(StringDecoder.decode(new byte[]{}, "")));

            // NO_WRAP leaves out line breaks, and decrypt decodes with the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        try {
            // There is no empty check here; a null key throws and is caught by the outer handler,
            // returning null.
            int strLen = key.length();
            if (strLen != 16) {
                if (strLen > 16)
                    key = key.substring(0, 16);
                else if (strLen < 16) {
                    int lengthToAppend = 16 - strLen;
                    for (int i = 0; i < lengthToAppend; i++) {
                        key += StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }
            byte[] raw = key.getBytes(StringDecoder.decode(new byte[]{}, ""));
            SecretKeySpec skeySpec = new SecretKeySpec(raw, StringDecoder.decode(new byte[]{}, ""));
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            // Invalid Base64 throws and is handled by the outer catch.
            byte[] encryptedBytes = Base64.decode(data, Base64.NO_WRAP);
            try {
                // A failing doFinal, for example from a wrong key, is printed by the inner catch
                // and then falls through to return null.
                byte[] bytes = cipher.doFinal(encryptedBytes);
                return new String(bytes, StringDecoder.decode(new byte[]{}, ""));
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
