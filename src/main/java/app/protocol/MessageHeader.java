/*
 * Plain holder for a message's type and variant strings, with no payload.
 */
package app.protocol;

public class MessageHeader {
    public String type;
    public String variant;
}
