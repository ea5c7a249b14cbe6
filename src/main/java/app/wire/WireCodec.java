/*
 * Facade pairing a WireEncoder and a WireDecoder, each with its own schema. The encode and decode
 * methods only forward, so setSchemas or the two-argument constructor must supply both objects
 * before any call.
 */
package app.wire;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import errors.CodecException;

public class WireCodec {

  private WireEncoder encoder;
  private WireDecoder decoder;

  public WireCodec() {}

  public WireCodec(WireEncoder encoder, WireDecoder decoder) {
    this.encoder = encoder;
    this.decoder = decoder;
  }

  /**
   * An existing encoder or decoder is reused with only its schema swapped, so objects passed to
   * the constructor stay in use.
   */
  public void setSchemas(JSONObject encoderSchema, JSONObject decoderSchema) {
    if (encoder == null) {
      encoder = new WireEncoder(encoderSchema);
    } else {
      encoder.setSchema(encoderSchema);
    }

    if (decoder == null) {
      decoder = new WireDecoder(decoderSchema);
    } else {
      decoder.setSchema(decoderSchema);
    }
  }

  public byte[] encode(String kind, String json) throws CodecException, JSONException {
    return encoder.encode(kind, json);
  }

  public String encodeToString(String kind, String json) throws CodecException, JSONException {
    byte[] bytes = encoder.encode(kind, json);
    // ISO-8859-1 maps each byte from 0 to 255 to one char and back, so decodeString recovers
    // exactly the bytes that encode produced.
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }

  public String decode(String kind, byte[] bytes) throws CodecException, JSONException {
    return decoder.decode(kind, bytes);
  }

  public String decodeString(String kind, String str) throws CodecException, JSONException {
    return decoder.decode(kind, str.getBytes(StandardCharsets.ISO_8859_1));
  }
}
