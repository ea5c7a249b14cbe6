/*
 * Converts ints and longs to and from 4- and 8-byte arrays through ByteBuffer, whose default order
 * is big-endian, so intToBytes(1) gives {0,0,0,1}.
 */
package util;

import java.nio.ByteBuffer;

/** Fixed-width big-endian ints and longs. */
public class ByteUtil {

    public static byte[] intToBytes(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    /**
     * Reads only the first four bytes, and an array shorter than four throws
     * BufferUnderflowException.
     */
    public static int bytesToInt(byte[] b) {
        return ByteBuffer.wrap(b).getInt();
    }

    public static byte[] longToBytes(long v) {
        return ByteBuffer.allocate(8).putLong(v).array();
    }

    public static long bytesToLong(byte[] b) {
        return ByteBuffer.wrap(b).getLong();
    }
}
