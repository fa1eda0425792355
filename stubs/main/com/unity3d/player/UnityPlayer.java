// Stand-in for the Unity engine's player: a plain view that logs each call it gets, so the game's side can be read in the log.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";
    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        Log.i(TAG, "created");
    }

    /**
     * Only logs here; Unity's own player delivers the string to the named method on the named game
     * object.
     */
    public static void UnitySendMessage(String object, String method, String arg) {
        Log.i(TAG, object + "." + method + "(" + arg + ")");
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor) {
        Log.i(TAG, "init " + glesMode);
    }

    public View getView() {
        return this;
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void configurationChanged(Configuration config) {
        Log.i(TAG, "configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        Log.i(TAG, "onKeyMultiple " + keyCode + " x" + count);
        return true;
    }
}
