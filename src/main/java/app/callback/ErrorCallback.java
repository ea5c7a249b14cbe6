/*
 * Declares a callback that receives an error message as a string.
 */
package app.callback;

public interface ErrorCallback {

    public void onError(String message);
}
