package encoding;

import android.util.Base64;

/** Bytes to Base64 text and back. */
public class ByteWriter {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
