/*
 * A response whose Envelope body is an ErrorBody carrying a single message string.
 */
package app.store;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class ErrorResponse extends Envelope<ErrorResponse.ErrorBody> {
    public static class ErrorBody {
        @FieldAlias("")
        public String message;
    }
}
