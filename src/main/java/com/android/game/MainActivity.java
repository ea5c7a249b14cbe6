/*
 * Starts the platform layer from the engine's main activity, then forwards every lifecycle call
 * and activity result to the ActivityTracker singleton.
 */
package com.android.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;

import ads.callback.ActivityTracker;
import app.config.AppState;
import app.jsbridge.Cocos2dxScriptBridge;

/** The launcher: the engine's activity, which sets the platform layer going and hands it each lifecycle call. */
public class MainActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application goes to AppState before the tracker starts, since DeviceInfo.getContext
        // reads it from there.
        AppState.init(getApplication());
        // init comes before onActivityCreated, so the tracker already holds the bridge and the
        // content view when the created call arrives.
        ActivityTracker.getInstance().init(this, new Cocos2dxScriptBridge(),
                (ViewGroup) findViewById(android.R.id.content));
        ActivityTracker.getInstance().onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        // Forwarded calls run after super on the way up (create, start, resume) and before super
        // on the way down, so the tracker sees the activity while it is still fully running.
        ActivityTracker.getInstance().onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityTracker.getInstance().onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityTracker.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
