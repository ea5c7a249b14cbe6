/*
 * Generic message container that pairs a type string and a signature with a payload of parameter
 * type T.
 */
package app.protocol;

import app.annotation.FieldAlias;

/**
 * 协议基本结构
 *
 * @see MessageHeader
 * @see TypedMessage
 */
public class Envelope<T> {
    @FieldAlias("")
    public String type;
    @FieldAlias("")
    public String signature;

    @FieldAlias("")
    public T data;
}
