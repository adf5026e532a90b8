// Stand-in for the Unity engine's player activity (the game's host), which MainActivity extends:
// a plain Activity whose content view stands for the game's surface.
package com.obtario.hzdlm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout surface = new FrameLayout(this);
        TextView game = new TextView(this);
        game.setText("游戏画面");
        surface.addView(game);
        setContentView(surface);
    }
}
