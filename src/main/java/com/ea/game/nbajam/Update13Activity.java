package com.ea.game.nbajam;

import android.app.Activity;
import android.os.Bundle;

import com.ea.googleplus.MultiplayerActivity;

/**
 * The game activity's base below NBAJamActivity; context is the running game activity that its
 * static calls use.
 */
public class Update13Activity extends MultiplayerActivity {
    protected static Activity context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
