/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package errors;

public class CodecException extends Exception {

    public CodecException(String message) {
        super(message);
    }
}
