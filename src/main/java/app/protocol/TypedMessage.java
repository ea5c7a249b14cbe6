/*
 * Envelope whose payload is an untyped Object, extended with a variant string.
 */
package app.protocol;

public class TypedMessage extends Envelope<Object> {
    public String variant;
}
