/*
 * Generic wrapper holding a timestamp, a message and a typed payload, each tagged with FieldAlias.
 */
package app.model;

import app.annotation.FieldAlias;

public class ApiResponse<T> {
    public @FieldAlias("")
    long timestamp;

    public @FieldAlias("")
    String message;

    public @FieldAlias("")
    T data;
}
