/*
 * Declares a callback with no arguments, called when work is done.
 */
package app.callback;

public interface VoidCallback {

    public void onDone();
}
