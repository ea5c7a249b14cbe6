// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): the GL thread is the
// main thread here.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        // This runs on the main thread, not the GL thread.
        runOnUiThread(runnable);
    }
}
