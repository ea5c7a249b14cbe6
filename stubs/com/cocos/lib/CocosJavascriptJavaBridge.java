// Stand-in for the Cocos Creator engine's script bridge: records and logs each script it is asked
// to evaluate.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {

    public static final List<String> evaluated = new ArrayList<>();

    /**
     * The script is only recorded and logged, never run as the engine would run it.
     */
    public static void evalString(String script) {
        evaluated.add(script);
        Log.i("CocosJavascriptJavaBridge", "evalString " + script);
    }
}
