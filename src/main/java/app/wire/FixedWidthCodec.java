/*
 * Thin static wrappers over ByteUtil for fixed-width int and long conversion; WireDecoder uses
 * decodeInt when it reads four-byte values.
 */
package app.wire;

import util.ByteUtil;

public class FixedWidthCodec {

  public static byte[] encodeInt(int v) {
    return ByteUtil.intToBytes(v);
  }

  public static int decodeInt(byte[] b) {
    return ByteUtil.bytesToInt(b);
  }

  /**
   * Makes the same call as encodeInt, just as encodeLongValue and decodeLongValue do for the long
   * pair, so either name gives identical bytes.
   */
  public static byte[] encodeInteger(int v) {
    return ByteUtil.intToBytes(v);
  }

  public static int decodeInteger(byte[] b) {
    return ByteUtil.bytesToInt(b);
  }

  public static byte[] encodeLong(long v) {
    return ByteUtil.longToBytes(v);
  }

  public static long decodeLong(byte[] b) {
    return ByteUtil.bytesToLong(b);
  }

  public static byte[] encodeLongValue(long v) {
    return ByteUtil.longToBytes(v);
  }

  public static long decodeLongValue(byte[] b) {
    return ByteUtil.bytesToLong(b);
  }
}
