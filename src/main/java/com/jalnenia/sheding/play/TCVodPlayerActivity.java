/*
 * Only hosts a TCVodPlayerFragment in vod_container; this class itself reads none of the intent's
 * extras.
 */
package com.jalnenia.sheding.play;

import android.os.Bundle;

import com.jalnenia.sheding.R;
import com.jalnenia.sheding.common.activity.BaseFragmentActivity;
import com.jalnenia.sheding.custommain.TCVodPlayerFragment;

/**
 * Plays the "txlive_info_list" it is started with, full screen, from "txlive_info_position".
 */
public class TCVodPlayerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        // Added only on a fresh start: after recreation the FragmentManager restores the existing
        // fragment, and adding again would stack a second player.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vod_container, new TCVodPlayerFragment()).commit();
        }
    }
}
