/*
 * Encodes a JSON message into the tagged binary form that WireDecoder reads, under a converted
 * schema. encode checks its inputs, validate walks the schema for required fields and nested
 * messages, and encodeMessage writes each field as a tag from makeTag followed by its value.
 * Nested messages are encoded into their own ByteWriter first so that their length can prefix
 * them. Only keys present in the JSON are written, in its key order, since tag numbers alone
 * identify fields when decoding.
 */
package app.wire;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import errors.CodecException;
import strings.StringDecoder;
import util.StringUtil;

public class WireEncoder {

  private JSONObject schema;

  public WireEncoder() {}

  public WireEncoder(JSONObject schema) {
    this.schema = schema;
  }

  public JSONObject getSchema() {
    return schema;
  }

  public void setSchema(JSONObject schema) {
    this.schema = schema;
  }

  public byte[] encode(String messageName, String json) throws CodecException, JSONException {
    // An empty name or empty JSON is rejected, and so is a name the schema lacks or maps to JSON
    // null; the schema itself must already be set, because it is read without a null check.
    if (StringUtil.isEmpty(messageName) || StringUtil.isEmpty(json)) {
      throw new CodecException(StringDecoder.decode(new byte[]{}, "") + json
          + StringDecoder.decode(new byte[]{}, "") + messageName);
    }

    if (schema.isNull(messageName)) {
      throw new CodecException(StringDecoder.decode(new byte[]{}, "") + json
          + StringDecoder.decode(new byte[]{}, "") + messageName);
    }

    JSONObject messageSchema = schema.getJSONObject(messageName);
    // Unparseable JSON throws JSONException here, before anything is written.
    JSONObject messageObj = new JSONObject(json);
    if (!validate(messageObj, messageSchema)) {
      throw new CodecException(StringDecoder.decode(new byte[]{}, "") + json
          + StringDecoder.decode(new byte[]{}, "") + messageName);
    }

    ByteWriter buf = new ByteWriter();
    if (messageSchema != null) {
      encodeMessage(buf, messageSchema, messageObj);
      return buf.toByteArray();
    }

    return null;
  }

  /**
   * Checks required fields and validates nested messages against their schemas.
   */
  private boolean validate(JSONObject messageObj, JSONObject messageSchema)
      throws CodecException, JSONException {
    // A failing field yields false, which encode turns into a CodecException; only null arguments
    // throw here.
    if (messageObj == null || messageSchema == null) {
      throw new CodecException(StringDecoder.decode(new byte[]{}, "") + messageObj
          + StringDecoder.decode(new byte[]{}, "") + messageSchema);
    }

    Iterator<String> it = messageSchema.keys();
    FieldLabel fieldLabel = null;

    while (it.hasNext()) {
      String fieldName = it.next();
      JSONObject tag = messageSchema.getJSONObject(fieldName);

      // Schema entries lacking this key are not checked as fields.
      if (tag.isNull(StringDecoder.decode(new byte[]{}, ""))) {
        continue;
      }

      String label = tag.getString(StringDecoder.decode(new byte[]{}, ""));
      String type = tag.getString(StringDecoder.decode(new byte[]{}, ""));

      // if using value of type, get child schema, else create
      // empty schema
      JSONObject childMessages = null;
      // Without such an entry the lookup object is empty, so isNull(type) is true below and nested
      // checking is skipped.
      if (tag.isNull(StringDecoder.decode(new byte[]{}, ""))) {

        childMessages = new JSONObject();
      } else {
        childMessages = tag.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
      }

      // get children
      JSONObject children = null;
      if (tag.isNull(StringDecoder.decode(new byte[]{}, ""))) {
        children = new JSONObject();
      } else {
        children = tag.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
      }

      fieldLabel = FieldLabel.valueOf(label);
      switch (fieldLabel) {
        case REPEATED:
          // if tag not in object or message schema
          if (messageObj.isNull(fieldName) || childMessages.isNull(type)) {
            break; // validated
          }
          // getJSONObject(i) throws JSONException when an element is not an object.
          JSONArray arr = messageObj.getJSONArray(fieldName);
          for (int i = 0; i < arr.length(); i++) {
            if (!validate(arr.getJSONObject(i), childMessages.getJSONObject(type))) {
              return false;
            }
          }

          break;
        case SINGULAR:
          // A missing or null required field fails; a present one falls through to the optional
          // case so that its nested value is checked too.
          if (messageObj.isNull(fieldName)) {
            return false;
          }
        case OPTIONAL:
          // if tag not in object or message schema break since it is
          // optional even if it has not tag
          if (messageObj.isNull(fieldName) || childMessages.isNull(type)) {
            break; // validated
          }

          if (!validate(messageObj.getJSONObject(fieldName), childMessages.getJSONObject(type))) {
            return false;
          }
          break;
      }
    }

    return true;
  }

  private void encodeMessage(ByteWriter buf, JSONObject messageSchema, JSONObject messageObj)
      throws JSONException {
    // Iterates the object's keys rather than the schema's, so absent fields cost no bytes.
    Iterator<String> it = messageObj.keys();

    FieldLabel fieldLabel;
    while (it.hasNext()) {
      String key = it.next();
      if (messageSchema.isNull(key) || messageObj.isNull(key)) {
        continue; // not a field of this message, or null: left out, as validate() treats it
      }
      Object value = messageObj.get(key);

      JSONObject tagInfo = messageSchema.getJSONObject(key);
      String label = tagInfo.getString(StringDecoder.decode(new byte[]{}, ""));
      String type = tagInfo.getString(StringDecoder.decode(new byte[]{}, ""));
      int tag = tagInfo.getInt(StringDecoder.decode(new byte[]{}, ""));

      fieldLabel = FieldLabel.valueOf(label);
      switch (fieldLabel) {
        case REPEATED:
          if (value != null) {
            JSONArray arr = (JSONArray) value;
            // An empty array writes nothing, not even a tag, so decoding leaves the field out.
            if (arr.length() > 0) {
              encodeRepeated(arr, tagInfo, buf, messageSchema);
            }
          }

          break;
        // Singular and optional fields share one layout: a varint tag, then the value.
        case SINGULAR:
        case OPTIONAL:
          // write tag
          buf.writeVarint(makeTag(type, tag));
          // write value
          encodeValue(value, type, buf, messageSchema);
          break;
      }
    }
  }

  private void encodeRepeated(
      JSONArray array, JSONObject tagInfo, ByteWriter buf, JSONObject messageSchema)
      throws JSONException {
    String type = tagInfo.getString(StringDecoder.decode(new byte[]{}, ""));
    int tag = tagInfo.getInt(StringDecoder.decode(new byte[]{}, ""));

    // Example: a repeated int field with tag 5 and [1, -1] writes one tag, count 2, then both
    // values; a string list [a, b] writes tag, a, tag, b.
    ValueType vType = ValueType.fromName(StringDecoder.decode(new byte[]{}, "") + type);
    if (vType != ValueType.STRING && vType != ValueType.BYTES) {
      // packed: one tag, the item count, then the items
      buf.writeTag(makeTag(type, tag));
      buf.writeVarint(array.length());
      for (int i = 0; i < array.length(); i++) {
        encodeValue(array.get(i), type, buf, messageSchema);
      }
    } else {
      // strings and bytes: a tag before every item
      for (int i = 0; i < array.length(); i++) {
        buf.writeTag(makeTag(type, tag));
        encodeValue(array.get(i), type, buf, messageSchema);
      }
    }
  }

  private void encodeValue(Object obj, String valueRef, ByteWriter buf, JSONObject messageSchema)
      throws JSONException {
    ValueType type = ValueType.fromName(StringDecoder.decode(new byte[]{}, "") + valueRef);
    switch (type) {
      case FLOAT:
        // Numbers are parsed from toString, so JSON numbers and numeric strings both work;
        // anything else throws NumberFormatException.
        buf.writeFloat(Float.parseFloat(obj.toString()));
        break;
      case DOUBLE:
        buf.writeDouble(Double.parseDouble(obj.toString()));
        break;
      // UINT8 goes out as a plain varint, while VARINT and ZIGZAG share writeZigzag, matching how
      // WireDecoder reads each.
      case UINT8:
        buf.writeVarint(Integer.parseInt(obj.toString()));
        break;
      case ZIGZAG:
      case VARINT:
        buf.writeZigzag(Integer.parseInt(obj.toString()));
        break;
      case STRING:
        // The length prefix counts encoded bytes, not characters.
        byte[] str = obj.toString().getBytes(SchemaConverter.CHARSET);
        buf.writeVarint(str.length);
        buf.writeBytes(str);
        break;
      default:
        // complex type, write buffer of complex then its length
        JSONObject msgSpecs = null;
        if (messageSchema.isNull(StringDecoder.decode(new byte[]{}, ""))) {
          msgSpecs = new JSONObject();
        } else {
          msgSpecs = messageSchema.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
        }

        if (!msgSpecs.isNull(valueRef)) {
          // create new buffer
          msgSpecs = msgSpecs.getJSONObject(valueRef);
          // The nested bytes must exist before their length is known, hence the separate writer;
          // WireDecoder reads that length to find where the nested fields end.
          ByteWriter nestedBuf = new ByteWriter();
          encodeMessage(nestedBuf, msgSpecs, (JSONObject) obj);

          byte[] nestedBytes = nestedBuf.toByteArray();
          buf.writeVarint(nestedBytes.length); // write length
          buf.writeBytes(nestedBytes); // write complex object buffer
        }
        break;
    }
  }

  /**
   * ORs the ValueType value with the tag number shifted up three bits: value 2 with tag 5 gives 2
   * | 40 = 42, which WireDecoder splits back into 2 and 5.
   */
  private int makeTag(String type, int tagnum) {
    return ValueType.fromName(StringDecoder.decode(new byte[]{}, "") + type).getValue()
        | (tagnum << 3);
  }
}
