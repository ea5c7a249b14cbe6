/*
 * Declares a callback that receives a plain message as a string.
 */
package app.callback;

public interface MessageCallback {

    public void onMessage(String message);
}
