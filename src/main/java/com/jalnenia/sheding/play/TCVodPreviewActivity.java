/*
 * Previews one video with TXVodPlayer. onCreate reads the list and position extras, shows
 * frontcover in the cover view and starts playurl in the video view. Play events from the player
 * decide when the cover goes away and when playback resumes. The activity's pause, resume and
 * destroy callbacks are passed on to both the player and the view, so playback pauses when the
 * screen is left.
 */
package com.jalnenia.sheding.play;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.common.activity.BaseFragmentActivity;
import com.jalnenia.sheding.mainui.list.TCVideoInfo;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

/**
 * Plays the one video of "txlive_info_list" at "txlive_info_position", looping; the cover shows
 * until the first frame.
 */
public class TCVodPreviewActivity extends BaseFragmentActivity implements ITXVodPlayListener {
    private TXVodPlayer mTXVodPlayer;
    private TXCloudVideoView mVideoView;
    private ImageView mIvCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_preview);
        mVideoView = (TXCloudVideoView) findViewById(R.id.preview_video_view);
        mIvCover = (ImageView) findViewById(R.id.preview_cover);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unchecked cast: the extra must be a List of TCVideoInfo, and a missing extra or an
        // out-of-range position throws during onCreate.
        List<TCVideoInfo> list = (List<TCVideoInfo>) getIntent().getSerializableExtra("txlive_info_list");
        // The position defaults to 0, the first entry, when the extra is absent.
        TCVideoInfo info = list.get(getIntent().getIntExtra("txlive_info_position", 0));
        Glide.with(this).load(info.frontcover).placeholder(R.drawable.bg).into(mIvCover);
        // The view is bound and the listener set before startPlay, so even the first events reach
        // onPlayEvent.
        mTXVodPlayer = new TXVodPlayer(this);
        mTXVodPlayer.setPlayerView(mVideoView);
        mTXVodPlayer.setVodListener(this);
        mTXVodPlayer.startPlay(info.playurl);
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Compares raw event codes; any code other than these two leaves the screen as it is.
        if (event == 2003) {
            mIvCover.setVisibility(View.GONE);
        } else if (event == 2006) {
            player.resume();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTXVodPlayer.pause();
        mVideoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTXVodPlayer.resume();
        mVideoView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before the view is destroyed, so it no longer draws into a
        // released view.
        mTXVodPlayer.stopPlay(true);
        mVideoView.onDestroy();
    }
}
