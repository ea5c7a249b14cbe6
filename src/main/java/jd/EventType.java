/*
 * String constants for ad event reporting: three ad-format names and, after the blank line, four
 * action names, each produced by StringDecoder once when the class initializes.
 */
package jd;

import strings.StringDecoder;

public class EventType {
    public static final String BANNER = StringDecoder.decode(new byte[]{}, "");

    public static final String INTERSTITIAL = StringDecoder.decode(new byte[]{}, "");

    public static final String VIDEO = StringDecoder.decode(new byte[]{}, "");


    public static final String REQUEST = StringDecoder.decode(new byte[]{}, "");

    public static final String CLICK = StringDecoder.decode(new byte[]{}, "");
    public static final String IMPRESSION = StringDecoder.decode(new byte[]{}, "");
    public static final String REVENUE = StringDecoder.decode(new byte[]{}, "");
}
