/*
 * Serializable record of a field's name, type string and tag number; toJson turns it into the
 * JSONObject that SchemaConverter places in converted schemas.
 */
package app.wire;

import java.io.Serializable;

import org.json.JSONObject;

import strings.StringDecoder;

public class FieldSpec implements Serializable {
  private String name;
  private String type;
  private int tag;

  public FieldSpec() {}

  public FieldSpec(String name, String type, int tag) {
    this.name = name;
    this.type = type;
    this.tag = tag;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getTag() {
    return tag;
  }

  public void setTag(int tag) {
    this.tag = tag;
  }

  /**
   * Each value goes under a key taken from StringDecoder; any exception is printed, and the partly
   * filled object is still returned rather than thrown.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put(StringDecoder.decode(new byte[]{}, ""), name);
      json.put(StringDecoder.decode(new byte[]{}, ""), type);
      json.put(StringDecoder.decode(new byte[]{}, ""), tag);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return json;
  }
}
