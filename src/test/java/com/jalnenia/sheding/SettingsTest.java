/*
 * Checks the settings screen: the cache size it shows and clears, the version label, the drafts
 * link, the update check both when the server offers a newer build and when it does not, and
 * logout. write seeds files of known sizes on external storage, so the cache figure can be
 * predicted and then checked again after clearing.
 */
package com.jalnenia.sheding;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.activity.SettingActivity;
import com.jalnenia.sheding.login.TCLoginActivity;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.jalnenia.sheding.videochoose.TCVideoDraftsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Writes size zero bytes to dir/name under the external storage root, creating the folder
     * first if needed.
     */
    private static void write(String dir, String name, int size) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void showsAndClearsCacheAndVersion() throws Exception {
        loginAs(newPhone());
        // 1536 bytes in mzcache plus 512 in MZUGC make 2048 bytes, shown as "2.0KB"; clearing
        // empties only mzcache, so 512 bytes remain and show as "512.0B".
        write("mzcache", "a.tmp", 1536);
        write("MZUGC", "b.mp4", 512);
        SettingActivity settings = start(SettingActivity.class, null);
        TextView cache = settings.findViewById(R.id.tv_cache);
        // String.format uses the JVM's default locale, so the expected text uses the same decimal
        // separator as the displayed one.
        assertEquals(String.format("%.1fKB", 2.0), cache.getText().toString());
        assertEquals("v1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        settings.findViewById(R.id.rl_clear).performClick();
        assertEquals(String.format("%.1fB", 512.0), cache.getText().toString());
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "mzcache").list().length);
        assertEquals("缓存清理完成", toast());
        settings.findViewById(R.id.rl_drafts).performClick();
        assertEquals(TCVideoDraftsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckOffersNewerApkAndInstallsIt() throws Exception {
        loginAs(newPhone());
        // HomeActivity is started first because the install intent is read from home, not from
        // settings.
        HomeActivity home = start(HomeActivity.class, null);
        SettingActivity settings = start(SettingActivity.class, null);
        // The served version "2.0" is newer, so a dialog offers it; confirming it downloads
        // sheding-2.0.apk under sheding/download and opens it through a content URI from the app's
        // file provider.
        settings.findViewById(R.id.rl_update).performClick();
        settle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2.0", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.jalnenia.sheding.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("sheding/download/sheding-2.0.apk"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sheding/download/sheding-2.0.apk").length() > 0);
    }

    @Test
    public void updateCheckSaysCurrentWhenNoNewerVersion() throws Exception {
        loginAs(newPhone());
        start(HomeActivity.class, null);
        SettingActivity settings = start(SettingActivity.class, null);
        String served = backend().version.getString("versionCode");
        // versionCode is set to "1" so that nothing is newer, and the finally block restores the
        // served value so later tests still see it.
        backend().version.put("versionCode", "1");
        try {
            settings.findViewById(R.id.rl_update).performClick();
            settle();
            assertEquals("当前已是最新版本", toast());
        } finally {
            backend().version.put("versionCode", served);
        }
    }

    @Test
    public void logsOut() throws Exception {
        loginAs(newPhone());
        HomeActivity home = start(HomeActivity.class, null);
        SettingActivity settings = start(SettingActivity.class, null);
        // Confirming logout clears account and auto_id but keeps userid, starts login, and
        // finishes both home and settings.
        settings.findViewById(R.id.btn_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The default "x" separates a key stored as "" from a missing key, so this passes only if
        // the key was written empty.
        assertEquals("", PrefsUtil.getString(settings, "userInfo", "account", "x"));
        assertEquals("", PrefsUtil.getString(settings, "userInfo", "auto_id", "x"));
        assertEquals(TCLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        assertFalse(PrefsUtil.getString(settings, "userInfo", "userid", "").isEmpty());
        // A new HomeActivity with no account finishes at once and starts login exactly once; the
        // second read returns null, and no toast appears.
        HomeActivity again = start(HomeActivity.class, null);
        assertTrue(again.isFinishing());
        assertEquals(TCLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNull(toast());
    }
}
