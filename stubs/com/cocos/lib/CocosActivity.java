// Stand-in for the Cocos Creator engine's activity (the engine is not rebuilt).
package com.cocos.lib;

import android.app.Activity;

/**
 * The body is empty, unlike the engine's activity, which sets up the game.
 */
public class CocosActivity extends Activity {
}
