/*
 * Holds one string constant, decoded at class initialisation from a byte array and a key.
 */
package app.protocol;

import strings.StringDecoder;

public class EchoCommand {
    public static final String echoCommand = StringDecoder.decode(new byte[]{113, 115, 108, -37, -109, -66, 52, 59, 19, 101, 27}, "447257");
}
