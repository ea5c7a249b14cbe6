/*
 * Holds three public constant strings, each computed once by StringDecoder.decode when the class
 * loads.
 */
package app.config;

import strings.StringDecoder;

public class AdjustKeys {
    public static final String keyNoOrganicNetwork = StringDecoder.decode(new byte[]{}, "");
    public static final String keyNetwork = StringDecoder.decode(new byte[]{}, "");
    public static final String keyAttributionTime = StringDecoder.decode(new byte[]{}, "");
}
