/*
 * Maps field type names to value types, each keeping the wire type number it is written with.
 */
package app.wire;

/** A field's value type and its wire type (the low 3 bits of the tag). */
public enum ValueType {
  UINT8(0),
  VARINT(0),
  ZIGZAG(0),
  FLOAT(5),
  DOUBLE(1),
  STRING(2),
  BYTES(2);

  private final int value;

  ValueType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** Any name that is not a value type is a nested message, written length-delimited as BYTES. */
  public static ValueType fromName(String name) {
    // The match ignores case, so "float" gives FLOAT; a null or unknown name such as "Player"
    // gives BYTES.
    for (ValueType type : values()) {
      if (type.name().equalsIgnoreCase(name)) {
        return type;
      }
    }
    return BYTES;
  }
}
