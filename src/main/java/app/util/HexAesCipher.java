/*
 * Wraps a pair of javax.crypto ciphers that share one key, built from a string, and moves data
 * between bytes and lowercase hex text. The constructor derives the key and initialises one cipher
 * for encryption and one for decryption, so the instance is ready as soon as it is built.
 * encryptToHex encrypts text and hex-encodes it. decryptFromHex reverses this, and on any failure
 * it returns an empty string instead of throwing.
 */
package app.util;

import android.util.Log;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import strings.StringDecoder;

public class HexAesCipher {
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    /**
     * Key string that the no-argument constructor passes to the keyed constructor.
     */
    static private String defaultKey = StringDecoder.decode(new byte[]{}, "");

    /**
     * Builds two characters per byte when a prefix is added, so the buffer is sized at twice the
     * input length.
     */
    public static String toHex(byte[] buf) throws Exception {
        int num = buf.length;
        StringBuffer strBuf = new StringBuffer(2 * num);
        for (int i = 0; i < num; i++) {
            int octet = buf[i];
            // Turns the signed byte into its unsigned value, so byte -1 becomes 255 and is written
            // as "ff".
            while (octet < 0)
                octet += 256;
        // Values below 0x10 produce a single base-16 digit, so a prefix is added before it.
        if (octet < 0x10)
            strBuf.append(StringDecoder.decode(new byte[]{}, ""));
            strBuf.append(Integer.toString(octet, 16));
        }
        return strBuf.toString();
    }

    /**
     * Reads the text two characters at a time, so the input must have even length; an odd length
     * makes the last new String call go out of bounds. "0aff" gives the bytes 10 and -1.
     */
    public static byte[] fromHex(String hex) throws Exception {
        byte[] buf = hex.getBytes();
        int num = buf.length;
        byte[] hexBuf = new byte[num / 2];
        for (int i = 0; i < num; i += 2) {
            String s = new String(buf, i, 2);
            hexBuf[i / 2] = (byte) Integer.parseInt(s, 16);
        }

        return hexBuf;
    }

    /**
     * The key bytes come from the platform default charset. Both ciphers are initialised here and
     * then reused for every call.
     */
    public HexAesCipher(String key) throws Exception {
        Key secretKey = buildKey(key.getBytes());

        encryptCipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""));
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);

        decryptCipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""));
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
    }

    public HexAesCipher() throws Exception {
        this(defaultKey);
    }

    public byte[] encrypt(byte[] buf) throws Exception {
        return encryptCipher.doFinal(buf);
    }

    public String encryptToHex(String text) throws Exception {
        byte[] buf = encrypt(text.getBytes());
        return toHex(buf);
    }

    public byte[] decrypt(byte[] buf) throws Exception {
        // Decryption calls are serialised on the decrypt cipher, because one Cipher instance holds
        // state between init and doFinal.
        synchronized (decryptCipher) {
            return decryptCipher.doFinal(buf);
        }
    }

    /**
     * Any failure in hex parsing or decryption is printed, logged and turned into an empty result.
     * Callers cannot tell a failure from an empty plaintext.
     */
    public String decryptFromHex(String hex) throws Exception {
        try {
            return new String(decrypt(HexAesCipher.fromHex(hex)));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(StringDecoder.decode(new byte[]{}, ""), e.getMessage());
            return "";
        }
    }

    // Uses at most the first 8 bytes of the seed; shorter seeds are zero-padded.
    private Key buildKey(byte seed[]) throws Exception {
        byte rawKey[] = new byte[8];

        for (int i = 0; i < seed.length && i < rawKey.length; ++i) {
            rawKey[i] = seed[i];
        }

        return new SecretKeySpec(rawKey, StringDecoder.decode(new byte[]{}, ""));
    }
}
