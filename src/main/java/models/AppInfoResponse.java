/*
 * An envelope whose constructor sets the iapVerifyTokenS2C command and an empty payload of app
 * name, version and package name for the caller to fill.
 */
package models;

import app.protocol.CommandNames;
import app.protocol.Envelope;

/** A purchase to verify: its data, its signature and the app's package. */
public class AppInfoResponse extends Envelope<AppInfoResponse.Data> {
    public static class Data {
        public String appName;
        public String appVersion;
        public String packageName;
    }

    public AppInfoResponse() {
        type = CommandNames.iapVerifyTokenS2C;
        data = new Data();
    }
}
