/*
 * Turns byte arrays into text one byte to one character, e.g. byte 0x41 becomes "A"; c and decode
 * give the same result.
 */
package strings;

import java.nio.charset.StandardCharsets;

/**
 * The hidden strings of the project stay hidden: this gives the bytes back as ISO-8859-1 text and
 * ignores the key, so an empty array is "". It decodes nothing.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static String c(byte[] data, String key) {
        return decode(data, key);
    }
}
