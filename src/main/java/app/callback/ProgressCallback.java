/*
 * Declares a callback that receives an integer progress value and a message.
 */
package app.callback;

public interface ProgressCallback {

    public void onProgress(int progress, String message);
}
