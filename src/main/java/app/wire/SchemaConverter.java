/*
 * Turns a compact text schema into a lookup form keyed by field name. Each converted message maps
 * field names to FieldSpec JSON and gains two entries, under MESSAGES_KEY and TAGS_KEY, holding
 * its converted nested messages and a map from tag-number text to field name. convertSchema
 * applies convertMessage to each top-level message, and convertMessage recurses into nested ones.
 */
package app.wire;

import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

public class SchemaConverter {

  public static String MESSAGES_KEY = "__messages";
  public static String TAGS_KEY = "__tags";
  public static final String OPTION_KEY;
  public static final String TAG_KEY;
  public static final String TYPE_KEY;
  public static final Charset CHARSET;

  static {
    // All keys and CHARSET are set once during class initialization from StringDecoder, replacing
    // the literal values; both codecs read CHARSET for string fields.
    MESSAGES_KEY = "__messages";
    TAGS_KEY = "__tags";
    MESSAGES_KEY = StringDecoder.decode(new byte[]{}, "");
    TAGS_KEY = StringDecoder.decode(new byte[]{}, "");
    OPTION_KEY = StringDecoder.decode(new byte[]{}, "");
    TAG_KEY = StringDecoder.decode(new byte[]{}, "");
    TYPE_KEY = StringDecoder.decode(new byte[]{}, "");
    CHARSET = Charset.forName(StringDecoder.decode(new byte[]{}, ""));
  }

  /**
   * Converts every message of the given schema.
   */
  public static JSONObject convertSchema(JSONObject schemaToConvert) throws JSONException {
    JSONObject newSchema = new JSONObject();
    JSONObject message = null;

    Iterator<String> it = schemaToConvert.keys();
    while (it.hasNext()) {
      String key = it.next();

      message = schemaToConvert.getJSONObject(key);
      message = convertMessage(message);
      newSchema.put(key, message);
    }
    return newSchema;
  }

  /**
   * Converts one message into field specs keyed by field name, plus its nested messages and the
   * field name of each tag number.
   */
  public static JSONObject convertMessage(JSONObject message) throws JSONException {
    JSONObject newMessage = new JSONObject();
    JSONObject messages = new JSONObject(); // hold children

    JSONObject tags = new JSONObject();

    Object value = "";
    String[] parts;
    FieldLabel fieldLabel = null;
    Iterator<String> it = message.keys();
    // Field keys read "LABEL type name" with the tag number as value, and nested messages read
    // "MESSAGE name" with an object as value. Example: "OPTIONAL string title": 2 yields title
    // mapped to its spec, and tags "2" mapped to "title".
    while (it.hasNext()) {
      String key = it.next();
      value = message.get(key);
      parts = key.split(" ");
      // The first word must name a FieldLabel constant exactly, or valueOf throws
      // IllegalArgumentException.
      fieldLabel = FieldLabel.valueOf(parts[0]);
      switch (fieldLabel) {
        case SINGULAR:
        case OPTIONAL:
        case REPEATED:
          String tagNum = value.toString();
          int tag = Integer.parseInt(tagNum);
          // Keys with another word count, such as those that doubled spaces produce, are skipped;
          // when a tag number is already taken, the field met first in key order is kept.
          if (parts.length == 3) {
            if (tags.isNull(tagNum)) {
              String fieldName = parts[2];
              String type = parts[1];
              FieldSpec spec = new FieldSpec(parts[0], type, tag);
              newMessage.put(fieldName, new JSONObject(spec.toJson().toString()));
              tags.put(tagNum, fieldName);
            }
          }
          break;
        case MESSAGE:
          if (parts.length == 2) {
            messages.put(parts[1], convertMessage((JSONObject) value));
          }
          break;
      }
    }

    // These entries are added last, so a field named like either key is overwritten.
    newMessage.put(MESSAGES_KEY, messages);
    newMessage.put(TAGS_KEY, tags);
    return newMessage;
  }
}
