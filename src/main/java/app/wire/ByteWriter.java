/*
 * Appends encoded values to an in-memory byte stream and returns the whole buffer on demand. Tags
 * and any length prefixes are written by the caller as plain varints.
 */
package app.wire;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** Growing output buffer for the wire format that WireDecoder reads. */
public class ByteWriter {

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Base 128 varint: 7 bits a byte, low bits first, high bit set while more follow. */
  public void writeVarint(int value) {
    // The unsigned shift lets a negative value end after five bytes; e.g. 300 gives 0xAC 0x02.
    while ((value & ~0x7F) != 0) {
      out.write((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    out.write(value);
  }

  public void writeTag(int tag) {
    writeVarint(tag);
  }

  public void writeZigzag(int value) {
    // Zigzag maps small magnitudes of either sign to small codes: 0, -1, 1 and -2 become 0, 1, 2
    // and 3.
    writeVarint((value << 1) ^ (value >> 31));
  }

  public void writeFloat(float value) {
    // ByteBuffer writes big-endian, so the most significant byte comes first.
    writeBytes(ByteBuffer.allocate(4).putFloat(value).array());
  }

  public void writeDouble(double value) {
    writeBytes(ByteBuffer.allocate(8).putDouble(value).array());
  }

  public void writeBytes(byte[] bytes) {
    out.write(bytes, 0, bytes.length);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }
}
