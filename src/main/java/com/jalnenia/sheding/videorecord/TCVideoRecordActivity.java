/*
 * Runs a camera preview on a TXUGCRecord and lets one button start and stop a recording into the
 * drafts folder. onCreate registers this activity as the record listener, builds the custom config
 * (filled from the extras only for type 5) and then starts the preview. Each start click writes a
 * new timestamp-named mp4 and jpg pair. The outcome arrives in onRecordComplete, which either
 * shows a toast and stays or opens the drafts screen and closes. onDestroy stops any recording
 * still marked as running, then detaches the listener and stops the preview.
 */
package com.jalnenia.sheding.videorecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.common.activity.BaseFragmentActivity;
import com.jalnenia.sheding.videochoose.TCVideoDraftsActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;

/**
 * Camera preview and recording. Started with type 5 it is a follow-shot of key_video_editer_path
 * (duration, audio_sample_rate, record_config_fps). A finished recording is kept as a draft in
 * external storage MZUGC/drafts/, and the drafts screen opens.
 */
public class TCVideoRecordActivity extends BaseFragmentActivity implements TXRecordCommon.ITXVideoRecordListener {
    /**
     * Resolved against the external storage root on each start click, where mkdirs creates it if
     * it is missing.
     */
    public static final String DRAFTS_DIR = "MZUGC/drafts";
    /**
     * Obtained from TXUGCRecord.getInstance with the application context; the listener and preview
     * set on it in onCreate are undone in onDestroy.
     */
    private TXUGCRecord mRecord;
    private TextView btnRecord;
    /**
     * Set only after startRecord returns 0 and cleared by the stop click; onDestroy reads it to
     * stop a recording that is still running.
     */
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        btnRecord = (TextView) findViewById(R.id.btn_record);
        Intent intent = getIntent();
        TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
        mRecord = TXUGCRecord.getInstance(getApplicationContext());
        // Registered before the preview starts, so completion results reach onRecordComplete.
        mRecord.setVideoRecordListener(this);
        // Any other type, or no type at all, keeps the config's own defaults.
        if (intent.getIntExtra("type", 0) == 5) {
            // Each extra falls back to the config's current value when the intent lacks it.
            config.videoFps = intent.getIntExtra("record_config_fps", config.videoFps);
            config.audioSampleRate = intent.getIntExtra("audio_sample_rate", config.audioSampleRate);
            // The extra is in seconds as a float, while maxDuration is in milliseconds: a duration
            // of 15.5 gives 15500. When the extra is absent, a default of 60000 goes to 60.0 and
            // back to 60000, and the int cast drops any fraction of a millisecond.
            config.maxDuration = (int) (intent.getFloatExtra("duration", config.maxDuration / 1000f) * 1000);
            mRecord.setVideoPath(intent.getStringExtra("key_video_editer_path"));
        }
        mRecord.startCameraCustomPreview(config, (TXCloudVideoView) findViewById(R.id.record_preview));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop click resets the state and label at once without waiting for the
                // result, which comes later through onRecordComplete.
                if (recording) {
                    mRecord.stopRecord();
                    recording = false;
                    btnRecord.setText("录制");
                    return;
                }
                File dir = new File(Environment.getExternalStorageDirectory(), DRAFTS_DIR);
                dir.mkdirs();
                // One timestamp names both the video and its cover, so the two files stay paired
                // in the drafts folder.
                String name = "TXUGC_" + System.currentTimeMillis();
                // Only a return of 0 counts as started; on any other value the state and label are
                // left as they were, so the next click tries again.
                if (mRecord.startRecord(new File(dir, name + ".mp4").getPath(), new File(dir, name + ".jpg").getPath()) == 0) {
                    recording = true;
                    btnRecord.setText("停止");
                }
            }
        });
    }

    /**
     * Events and progress are ignored; only completion changes what the screen does.
     */
    @Override
    public void onRecordEvent(int event, Bundle param) {
    }

    @Override
    public void onRecordProgress(long milliSecond) {
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        // On a non-zero code the failure text is shown and the activity stays open on the preview.
        if (result.retCode != 0) {
            ToastUtils.showShort("录制失败：" + result.descMsg);
            return;
        }
        // On success the drafts screen opens and this activity finishes, so going back does not
        // return to the camera.
        startActivity(new Intent(this, TCVideoDraftsActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recording) {
            mRecord.stopRecord();
        }
        // The listener is cleared before the preview stops, so a result that arrives later is not
        // delivered to this destroyed activity.
        mRecord.setVideoRecordListener(null);
        mRecord.stopCameraPreview();
    }
}
