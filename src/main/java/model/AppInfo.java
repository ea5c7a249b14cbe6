/*
 * A typed envelope for a server reply whose payload holds config, consent, an expiry number and a
 * token; Consent can fold a later consent into itself.
 */
package model;

import android.text.TextUtils;

import org.json.JSONObject;

import app.annotation.FieldAlias;
import app.protocol.Envelope;
import app.store.AppConfig;

/** The server's info reply: remote config, consent, token and its expiry. */
public class AppInfo extends Envelope<AppInfo.Payload> {
    public static class Payload {
        @FieldAlias("")
        public AppConfig.Manifest config;
        @FieldAlias("")
        public Consent consent;
        @FieldAlias("")
        public long expiry;
        @FieldAlias("")
        public String token;
    }

    public static class Consent {
        @FieldAlias("")
        public boolean enabled;
        @FieldAlias("")
        public String id;

        // Takes the later consent's state, and its id when it has one.
        public void merge(Consent other, JSONObject json) {
            // enabled is always taken from the other consent, while id is kept unless the other
            // has a non-empty one. E.g. {true, "a"} merged with {false, null} gives {false, "a"}.
            this.enabled = other.enabled;
            if (!TextUtils.isEmpty(other.id)) {
                this.id = other.id;
            }
        }
    }
}
