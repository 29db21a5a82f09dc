/*
 * Covers video recording, the drafts list, publishing, follow-shot downloads and importing a
 * shared link from the clipboard. record drives the recorder through a start tap, three seconds of
 * main-looper time and a stop tap, and then expects the drafts screen; drafts are files under
 * MZUGC/drafts on external storage. The import tests put text on the clipboard before HomeActivity
 * starts, because the home screen reads the clipboard on start and asks whether to upload. Tests
 * that add videos to the backend delete them again at the end.
 */
package com.jalnenia.sheding;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.mainui.list.TCVideoInfo;
import com.jalnenia.sheding.play.TCVodPreviewActivity;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.jalnenia.sheding.videochoose.TCVideoDraftsActivity;
import com.jalnenia.sheding.videorecord.TCVideoRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShortVideoTest extends AppTest {

    private static File drafts() {
        return new File(Environment.getExternalStorageDirectory(), "MZUGC/drafts");
    }

    /**
     * The intent is passed through to the recorder so follow-shot extras reach it; the second tap
     * stops recording, which must open drafts and finish the recorder.
     */
    private static void record(Intent intent) throws Exception {
        TCVideoRecordActivity recorder = start(TCVideoRecordActivity.class, intent);
        recorder.findViewById(R.id.btn_record).performClick();
        // Moves the main looper clock forward three seconds between the taps, so the recording has
        // a non-zero length without any real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        recorder.findViewById(R.id.btn_record).performClick();
        settle();
        assertEquals(TCVideoDraftsActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void plusButtonOpensRecorder() throws Exception {
        loginAs(newPhone());
        HomeActivity home = start(HomeActivity.class, null);
        // The plus button opens a dialog, and that dialog's btn_record starts the recorder.
        home.findViewById(R.id.btn_home_select).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_record).performClick();
        assertEquals(TCVideoRecordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsPublishesAndDeletesDrafts() throws Exception {
        String me = loginAs(newPhone());
        record(null);
        record(null);
        String[] files = drafts().list();
        // Two recordings leave four files but two rows, so each draft is stored as two files.
        assertEquals(4, files.length);
        TCVideoDraftsActivity list = start(TCVideoDraftsActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        settle();
        // A long click followed by confirming the dialog removes one draft, leaving one row.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        settle();
        // Clicking the remaining draft asks for a title, and confirming it starts publishing.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        MaterialDialog title = (MaterialDialog) ShadowDialog.getLatestDialog();
        title.getInputEditText().setText("我的视频");
        title.getActionButton(DialogAction.POSITIVE).performClick();
        // Settles at most 100 rounds and stops at the first toast, so a missing toast fails at the
        // assertion below instead of looping forever.
        for (int i = 0; i < 100 && toast() == null; i++) {
            settle(); // the upload runs on the publisher stand-in's own client
        }
        assertEquals("发布成功", toast());
        // Publishing removes the draft's files, and the list then shows only its layout_refresh
        // row.
        assertEquals(0, drafts().list().length);
        settle();
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.getId() == R.id.layout_refresh);
        JSONObject top = api("queryVideoList", "pageNo", "1").getJSONArray("data").getJSONObject(0);
        // The title is stored Base64-encoded in dataFileName; decoding with flag 0, the default,
        // gives back the typed title.
        assertEquals("我的视频", new String(Base64.decode(top.getString("dataFileName"), 0), "UTF-8"));
        assertEquals(me, top.getJSONObject("createUser").getString("id"));
        assertEquals(1, api("queryUserVideo", "queryUserId", me, "type", "1", "pageNo", "1").getJSONArray("data").size());
        String uploaded = top.getString("videoUrl");
        assertTrue(uploaded.contains("/files/uploads/"));
    }

    @Test
    public void followShotDownloadsOnceAndPassesFigures() throws Exception {
        loginAs(newPhone());
        HomeActivity home = start(HomeActivity.class, null);
        // Clears any activity started while home was set up, so the next one read comes from the
        // follow-shot button.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.btn_follow_shot).performClick();
        settle();
        Intent follow = shadowOf(home).getNextStartedActivity();
        assertEquals(TCVideoRecordActivity.class.getName(), follow.getComponent().getClassName());
        // The recorder receives type 5 plus its recording settings as extras: 20 fps, a 48000 Hz
        // audio sample rate and a 15-second duration.
        assertEquals(5, follow.getIntExtra("type", 0));
        assertEquals(20, follow.getIntExtra("record_config_fps", 0));
        assertEquals(48000, follow.getIntExtra("audio_sample_rate", 0));
        assertEquals(15f, follow.getFloatExtra("duration", 0), 0.01);
        File source = new File(follow.getStringExtra("key_video_editer_path"));
        assertTrue(source.length() > 0);
        // After the modification time is set to 1000, a second tap returns the same path and
        // leaves the time unchanged, so the downloaded source is reused, not fetched again.
        source.setLastModified(1000);
        home.findViewById(R.id.btn_follow_shot).performClick();
        assertEquals(source.getPath(), shadowOf(home).getNextStartedActivity().getStringExtra("key_video_editer_path"));
        assertEquals(1000, source.lastModified());
        // Recording with the follow intent writes an mp4 whose content names the source path and
        // fps=20, which shows that the extras reached the recorder.
        record(follow);
        File[] recorded = drafts().listFiles((dir, name) -> name.endsWith(".mp4"));
        String content = new String(Files.readAllBytes(recorded[0].toPath()), "UTF-8");
        assertTrue(content.contains("follow=" + source.getPath()));
        assertTrue(content.contains("fps=20"));
    }

    @Test
    public void followShotDownloadFailureToasts() throws Exception {
        loginAs(newPhone());
        // The added video points at a file that does not exist; it becomes the newest video, and
        // the home screen stores its id under "videoId"/"fileid", which makes it the follow-shot
        // source.
        api("addVideo", "fileId", "gone", "videoUrl", "https://media.example:8443/sheding/files/videos/missing.mp4",
                "coverUrl", "", "title", "");
        HomeActivity home = start(HomeActivity.class, null);
        shadowOf(home).clearNextStartedActivities();
        assertEquals(PrefsUtil.getString(home, "videoId", "fileid", ""),
                api("queryVideoList", "pageNo", "1").getJSONArray("data").getJSONObject(0).getString("id"));
        home.findViewById(R.id.btn_follow_shot).performClick();
        settle();
        // The failed download shows a toast and starts no recorder, and the added video is then
        // deleted.
        assertEquals("下载失败", toast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        api("delVideo", "videoId", PrefsUtil.getString(home, "videoId", "fileid", ""));
    }

    @Test
    public void importsSharedLinkAndPreviewsIt() throws Exception {
        loginAs(newPhone());
        ClipboardManager cm = (ClipboardManager) TCApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard text that contains a short-video link makes the home screen offer to upload it
        // as soon as it starts.
        cm.setPrimaryClip(ClipData.newPlainText("Label", "看看这个 http://v.douyin.com/abc123/ 复制此链接"));
        HomeActivity home = start(HomeActivity.class, null);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("上传抖音视频", ask.getContentView().getText().toString());
        shadowOf(home).clearNextStartedActivities();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // Confirming the import empties the clipboard and starts a preview whose first item plays
        // imported.mp4.
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
        Intent preview = shadowOf(home).getNextStartedActivity();
        List<TCVideoInfo> list = (List<TCVideoInfo>) preview.getSerializableExtra("txlive_info_list");
        assertTrue(list.get(0).playurl.endsWith("/files/videos/imported.mp4"));
        TCVodPreviewActivity player = start(TCVodPreviewActivity.class, preview);
        // The preview hides its cover, back finishes it, and the import adds exactly one video to
        // the user, which is then deleted.
        assertEquals(View.GONE, player.findViewById(R.id.preview_cover).getVisibility());
        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());
        String me = TCApplication.getApplication().getUserId_2();
        assertEquals(1, api("queryUserVideo", "queryUserId", me, "type", "1", "pageNo", "1").getJSONArray("data").size());
        api("delVideo", "videoId", api("queryUserVideo", "queryUserId", me, "type", "1", "pageNo", "1")
                .getJSONArray("data").getJSONObject(0).getString("id"));
    }

    @Test
    public void importAnsweredAfterLeavingOpensNothing() throws Exception {
        loginAs(newPhone());
        ClipboardManager cm = (ClipboardManager) TCApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Label", "http://v.douyin.com/left/"));
        // Builds the activity through a controller so the test can pause, stop and destroy it.
        org.robolectric.android.controller.ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        // Confirming the import and destroying home both happen while the test holds the backend's
        // monitor, so backend code synchronized on it cannot run between them; after settling, the
        // destroyed activity must start nothing.
        synchronized (backend()) {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            home.pause().stop().destroy();
        }
        settle();
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void cancellingImportClearsClipboard() throws Exception {
        loginAs(newPhone());
        ClipboardManager cm = (ClipboardManager) TCApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Label", "http://v.douyin.com/xyz/"));
        start(HomeActivity.class, null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
