/*
 * Decodes tagged binary data back into a JSON string under a converted schema. decode points a
 * cursor at the input, and decodeMessage then reads a varint tag, maps its tag number to a field
 * name through the schema's tag map, and reads the value by the field's type, recursing for nested
 * messages. The cursor lives in both offset and the buffer's position, which every read moves
 * together, so an instance decodes one message at a time.
 */
package app.wire;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import errors.CodecException;
import strings.StringDecoder;
import util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WireDecoder {

  private JSONObject schema;
  private int offset;
  private ByteBuffer buffer;

  public WireDecoder() {}

  public WireDecoder(JSONObject schema) {
    this.schema = schema;
  }

  public JSONObject getSchema() {
    return schema;
  }

  public void setSchema(JSONObject schema) {
    this.schema = schema;
  }

  public String decode(String messageName, byte[] data) throws CodecException, JSONException {
    if (StringUtil.isEmpty(messageName) || data == null) {
      throw new CodecException(StringDecoder.decode(new byte[]{}, "") + messageName);
    }

    // Resetting here makes each decode independent of the previous one; if no schema is set, null
    // is returned.
    buffer = ByteBuffer.wrap(data);
    offset = 0;

    JSONObject json = new JSONObject();
    JSONObject messageSchema = null;

    if (schema != null) {
      messageSchema = schema.getJSONObject(messageName);
      json = decodeMessage(json, messageSchema, data.length);

      return json.toString();
    }

    return null;
  }

  private JSONObject decodeMessage(JSONObject json, JSONObject schema, int length)
      throws JSONException {

    // length is an absolute end offset, not a count: the full data length at top level, and offset
    // plus the length prefix for a nested message.
    while (offset < length) {
      JSONObject tag = readVarintTag();

      JSONObject schemaTags = schema.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
      int index = tag.getInt(StringDecoder.decode(new byte[]{}, ""));
      tag.getInt(StringDecoder.decode(new byte[]{}, ""));
      // A tag number missing from the tag map makes getString throw JSONException.
      String name = schemaTags.getString("" + index);
      JSONObject tagSpec = schema.getJSONObject(name);
      String lbl = tagSpec.getString(StringDecoder.decode(new byte[]{}, ""));
      String type = tagSpec.getString(StringDecoder.decode(new byte[]{}, ""));

      FieldLabel label = FieldLabel.valueOf(lbl);
      switch (label) {
        case SINGULAR:
        case OPTIONAL:
          json.put(name, decodeValue(type, schema));
          break;
        case REPEATED:
          // Each tagged run of a repeated field appends to the same array.
          if(json.isNull(name)) {
            json.put(name, new JSONArray());
          }
          decodeRepeated(json.getJSONArray(name), type, schema);
          break;
      }
    }

    return json;
  }

  private boolean isFieldAbsent() throws JSONException {
    JSONObject tags = schema.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
    JSONObject tag = peekFixedTag();
    return tags.isNull("" + tag.getInt(StringDecoder.decode(new byte[]{}, "")));
  }

  private JSONObject readVarintTag() throws JSONException {
    int i = readVarint();
    JSONObject tag = new JSONObject();
    // The low three bits carry the ValueType value and the rest carry the tag number, as
    // WireEncoder.makeTag packed them: 42 splits into 2 and 5.
    tag.put(StringDecoder.decode(new byte[]{}, ""), i & 0x7);
    tag.put(StringDecoder.decode(new byte[]{}, ""), i >> 3);

    return tag;
  }

  private JSONObject readFixedTag() throws JSONException {
    byte[] bytes = readIntBytes(false);
    int i = FixedWidthCodec.decodeInt(bytes);
    JSONObject tag = new JSONObject();
    tag.put(StringDecoder.decode(new byte[]{}, ""), i & 0x7);
    tag.put(StringDecoder.decode(new byte[]{}, ""), i >> 3);

    return tag;
  }

  private JSONObject peekFixedTag() throws JSONException {
    byte[] bytes = peekIntBytes();
    int i = FixedWidthCodec.decodeInt(bytes);
    JSONObject tag = new JSONObject();
    tag.put(StringDecoder.decode(new byte[]{}, ""), i & 0x7);
    tag.put(StringDecoder.decode(new byte[]{}, ""), i >> 3);

    return tag;
  }

  private Object decodeValue(String valueRef, JSONObject schema) throws JSONException {
    ValueType type = ValueType.fromName(StringDecoder.decode(new byte[]{}, "") + valueRef);

    Object obj = null;
    int strSize = 0;
    switch (type) {
      case UINT8:
        return readVarint();
      case VARINT:
      case ZIGZAG:
        int zigzag = readVarint();
        // Zigzag decoding turns 0, 1, 2, 3, 4 into 0, -1, 1, -2, 2; for 3, (3 >>> 1) ^ -1 = -2.
        // VARINT shares this path because the encoder writes both types with writeZigzag.
        return (zigzag >>> 1) ^ -(zigzag & 1);
      case FLOAT:
        obj = buffer.getFloat();
        // The relative get has already moved the buffer, so offset is bumped by the same width to
        // stay in step.
        offset += 4;
        return obj;
      case DOUBLE:
        obj = buffer.getDouble();
        offset += 8;
        return obj;
      case STRING:
        strSize = readVarint();
        byte[] b = new byte[strSize];
        buffer.get(b, 0, strSize);
        // The size counts bytes, and the text uses the same CHARSET the encoder wrote with.
        offset += strSize;
        return new String(b, SchemaConverter.CHARSET);
      default:
        JSONObject msgSpecs = null;
        // Any other type is looked up among this schema's nested messages; if it is absent,
        // nothing is read and null is returned.
        if (schema.isNull(StringDecoder.decode(new byte[]{}, ""))) {
          msgSpecs = new JSONObject();
        } else {
          msgSpecs = schema.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
        }
        if (!msgSpecs.isNull(valueRef)) {
          JSONObject msg = msgSpecs.getJSONObject(valueRef);
          // nested message: length varint, then its fields
          int length = readVarint();
          return decodeMessage(new JSONObject(), msg, offset + length);
        }
    }

    return null;
  }

  private void decodeRepeated(JSONArray array, String valueRef, JSONObject schema)
      throws JSONException {
    ValueType type = ValueType.fromName(StringDecoder.decode(new byte[]{}, "") + valueRef);
    // decodeMessage has already read the field's tag. For other types a count varint follows with
    // that many values, while strings and bytes carry one value per tag.
    if (type != ValueType.STRING && type != ValueType.BYTES) {

      int length = readVarint();
      for (int i = 0; i < length; i++) {
        array.put(decodeValue(valueRef, schema));
      }
    } else {
      array.put(decodeValue(valueRef, schema));
    }
  }

  private int readVarint() {
    int value = 0;
    // Base-128 varint, low group first; a byte with its high bit clear, which is non-negative in
    // Java, ends it. Example: 0xAC 0x02 gives 44 | (2 << 7) = 300.
    for (int shift = 0; ; shift += 7) {
      byte b = readByte();
      value |= (b & 0x7F) << shift;
      if (b >= 0) {
        return value;
      }
    }
  }

  private byte readByte() {
    byte b = buffer.get();
    offset++;
    return b;
  }

  private byte[] readIntBytes(boolean isPeek) {
    ByteBuffer b = ByteBuffer.allocate(4);
    int pos = offset;

    // The absolute getInt leaves the buffer position alone; only a non-peek read advances offset
    // and position together by four.
    b.putInt(buffer.getInt(pos));
    if (!isPeek) {
      offset = pos + 4;
      ((Buffer) buffer).position(offset);
    }

    ((Buffer) b).flip();
    return b.array();
  }

  private byte[] peekIntBytes() {
    return readIntBytes(true);
  }
}
