/*
 * Launches the game in a fixed order: native library, then a bare FrameLayout as content, then the
 * player id from default SharedPreferences, and last MuZhiGame.onCreate with that id. The id lives
 * in a static field that getUniqueID reads, and the back key goes to the game rather than closing
 * the screen.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.privelin.ew.MuZhiGame;

import java.util.UUID;

/**
 * The activity Android starts. It loads the game's native library, keeps the player's unique id
 * and hands itself and the id to MuZhiGame.
 */
public class AppActivity extends Activity {
    protected static String s_unique_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        // Stands for the game's frame; MuZhiGame.showBoard adds its bars to it.
        setContentView(new FrameLayout(this));
        // restoreSave writes the same key; a new id is made only on the first start.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Null means nothing was stored yet; commit writes synchronously, so an immediate restart
        // reads the same UUID back instead of making a new one.
        s_unique_id = prefs.getString("unique_id", null);
        if (s_unique_id == null) {
            s_unique_id = UUID.randomUUID().toString();
            prefs.edit().putString("unique_id", s_unique_id).commit();
        }
        MuZhiGame.singleton().onCreate(this, s_unique_id);
    }

    public static String getUniqueID() {
        return s_unique_id;
    }

    @Override
    public void onBackPressed() {
        // Overrides the default finish, so back never closes the activity by itself; only the game
        // decides what it does.
        MuZhiGame.nativeSystemBack();
    }
}
