/*
 * Sends events into the JavaScript runtime of the newer Cocos engine. Only the dispatch step is
 * overridden here: it checks that the SDK has started, builds the script string and queues it on
 * the game thread through CocosHelper.
 */
package app.jsbridge;

import android.util.Log;

import ads.callback.ActivityTracker;
import ads.callback.BaseCallback;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import strings.StringDecoder;

public class CocosScriptBridge extends BaseCallback {
    private final String bridgeName = StringDecoder.decode(new byte[]{}, "");

    @Override
    protected boolean dispatch(String event, String data) {
        // Events sent before the SDK start flag is set are logged and dropped.
        if (!ActivityTracker.getInstance().sdkStarted) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return false;
        }

        // Builds the script call and evaluates it on the game thread
        final String script = StringDecoder.decode(new byte[]{}, "") + event
                + StringDecoder.decode(new byte[]{}, "") + escape(data) + StringDecoder.decode(new byte[]{}, "");
        // The activity is only checked, not used; the scheduling itself goes through the static
        // helper.
        if  (ActivityTracker.getInstance().activity instanceof CocosActivity) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(script);
                }
            });
        } else {
            return false;
        }

        // The script is queued but not yet run.
        return true;
    }
}
