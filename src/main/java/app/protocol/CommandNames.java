/*
 * Holds string constants that are each computed once, when the class is first initialised, by
 * passing a byte array and a key string to StringDecoder.decode. Fields that share a key are
 * grouped together.
 */
package app.protocol;

import strings.StringDecoder;

/**
 * The initialisers are method calls, not constant expressions, so other classes read these fields
 * at run time instead of having the values inlined at compile time. The first access to any field
 * runs every decode call below.
 */
public class CommandNames {
    /**
     * If any decode call throws, class initialisation fails and every later access to CommandNames
     * fails with it, so all fields must decode successfully together.
     */
    public static final String echoS2C = StringDecoder.decode(new byte[]{113, 115, 108, -37, -109, -66, 21, 24, 10, 101, -85, 2, 15, -39}, "447257");
    public static final String regLoginS2C = StringDecoder.decode(new byte[]{113, 115, 108, -37, -109, -66, 57, 4, 16, 101, -41, 51, 7, -44, 26, 41, -64, 34, 19, -119}, "447257");
    public static final String infoS2C = StringDecoder.decode(new byte[]{113, 115, 108, -37, -109, -66, 63, 29, 21, 101, -114}, "447257");
    public static final String heartbeatS2C = StringDecoder.decode(new byte[]{113, 115, 108, -37, -109, -66, 4, 12, 16, 101, -41, 51, 4, -88, 11}, "447257");
    public static final String verifyTokenS2C = StringDecoder.decode(new byte[]{113, 115, 108, -37, -109, -66, 52, 13, 26, 101, -87, 39, 8, -117, 42, 8}, "447257");
    /**
     * This group and the ones after it pass different key strings to the same decoder. A field's
     * value depends on both its bytes and its key, so both must change together.
     */
    public static final String iapVerifyTokenS2C = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 62, 11, 92, -97, 39, 8, -117, 42, 8}, "4e1a8");
    public static final String consumeIapItemS2C = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 62, 11, 92, -116, 1, 21, -37, 37, 62, 31, 18, 20, -121}, "4e1a8");
    public static final String createOrderC2S = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 62, 11, 92, -110, 37, 15, -47, 45, 7}, "4e1a8");
    public static final String createOrderS2C = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 62, 11, 92, -102, 37, 10, -106, 22, 56, -64}, "4e1a8");
    public static final String getOrderC2S = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 62, 11, 92, -83, 45, 24, -56, 45, 7}, "4e1a8");
    public static final String getOrderS2C = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 62, 11, 92, -75, 45, 19, -41, 22, 56, -64}, "4e1a8");
    public static final String pushGiftCardInfoS2C = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 59, 31, 95, -89, 52, 10, -59, 35, 0, -58, 18, 31, -39, 15, 57, -46, 59, 63, 66, 48}, "f9887");
    public static final String getPMaxConfigC2S = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 54, 0, 76, -81, 57, 11, -46, 61, 25, -64, 34, 18, -62, 0, 0, -50, 12, 40, 100, 10, 49}, "b8454");
    public static final String getPMaxConfigS2C = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 54, 0, 76, -82, 57, 10, -40, 40, 35, -53, 61}, "b8454");
    public static final String updateOrderStateS2C = StringDecoder.decode(new byte[]{-113, -9, 103, -62, -106, -15, 75, 50, 11, 85, -81, 50, 10, -62, 46, 17, -51, 1, 16, -59, 23, 56, -46}, "a4a21");
}
