// Stand-in for the Cocos2d-x engine's script bridge: records and logs each script it is asked to
// evaluate, so a run shows what reached the game.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> evaluated = new ArrayList<>();

    /**
     * The script is only recorded, and the engine never evaluates it.
     */
    public static int evalString(String script) {
        evaluated.add(script);
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString " + script);
        return 0;
    }
}
