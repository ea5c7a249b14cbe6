/*
 * An envelope whose constructor sets the consumeIapItemS2C command and an empty one-string payload
 * for the caller to fill.
 */
package models;

import app.protocol.CommandNames;
import app.protocol.Envelope;

/** A consumed purchase to report: its token. */
public class TextCountResponse extends Envelope<TextCountResponse.Data> {
    public static class Data {
        public String text;
    }

    public TextCountResponse() {
        type = CommandNames.consumeIapItemS2C;
        data = new Data();
    }
}
