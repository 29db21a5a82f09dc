/*
 * Acts as the entry screen once a user is logged in. Without a stored account it hands off to
 * login and returns before any layout or receiver setup. Otherwise it shows a two-page pager and
 * registers a receiver for Constants.TOUPDATE that starts the update check. The check fetches an
 * XML description and compares its versionCode with the installed one. If the version is newer, it
 * offers a dialog, downloads the APK with a progress display and passes the file to the installer
 * through a FileProvider URI. Other screens use getInstance to switch pages, open the current
 * author's profile or share a video, and a successful share is reported to the server.
 */
package com.jalnenia.sheding.common.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Xml;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.utils.DownloadUtil;
import com.jalnenia.sheding.custommain.LeftFragment;
import com.jalnenia.sheding.custommain.TCHomeFragment;
import com.jalnenia.sheding.login.TCLoginActivity;
import com.jalnenia.sheding.utils.Constants;
import com.jalnenia.sheding.utils.IntentUtil;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.jalnenia.sheding.utils.StringUtils;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The launcher: page 0 is LeftFragment, page 1 (shown first) TCHomeFragment; the login screen
 * instead when nobody is logged in.
 */
public class HomeActivity extends BaseFragmentActivity {
    /**
     * Set only after the login check passes, and cleared in onDestroy only if it still points to
     * this activity, so a newer instance is not wiped out.
     */
    private static HomeActivity instance;
    private ViewPager viewPager;

    /**
     * The "showdialog" extra decides whether an up-to-date result is announced; when it is
     * missing, the check stays silent unless a newer version is found.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkUpdate(intent.getBooleanExtra("showdialog", false));
        }
    };

    public static HomeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging out blanks account (SettingActivity, HttpHelper): nobody logged in starts on login.
        if (StringUtils.isEmpty(PrefsUtil.getString(this, "userInfo", "account", ""))) {
            IntentUtil.startActivity(this, TCLoginActivity.class, true);
            // Returning here skips setContentView and registerReceiver, so viewPager stays null;
            // onDestroy relies on that.
            return;
        }
        setContentView(R.layout.activity_home);
        instance = this;
        viewPager = (ViewPager) findViewById(R.id.home_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A new fragment for each position; FragmentPagerAdapter calls getItem only when
                // the fragment manager does not already hold that page.
                return position == 0 ? new LeftFragment() : new TCHomeFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Starts on page 1, so page 0 is reached by swiping back.
        viewPager.setCurrentItem(1);
        registerReceiver(updateReceiver, new IntentFilter(Constants.TOUPDATE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // viewPager is non-null exactly when onCreate registered the receiver; unregistering a
        // receiver that was never registered would throw IllegalArgumentException.
        if (viewPager != null) {
            unregisterReceiver(updateReceiver);
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Precondition: onCreate got past the login check, otherwise viewPager is null.
     */
    public void goVideoPalyPage() {
        viewPager.setCurrentItem(1);
    }

    /**
     * Opens the profile of the current video's author.
     */
    public void goUserInfoPage() {
        Intent intent = new Intent(this, OtherUserInfoActivity.class);
        // The id passed as "userId" is read from key "currentVideo" in the "videoId" preferences,
        // so whatever stores that key decides whose profile opens.
        intent.putExtra("userId", PrefsUtil.getString(this, "videoId", "currentVideo", ""));
        startActivity(intent);
    }

    public void shareVideo(String url, final String fileId, final String title, final String videoUrl) {
        // The board lists four platforms plus one custom copy-link button.
        new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("复制链接", "复制链接", "umeng_socialize_copyurl", "umeng_socialize_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The custom button is recognised by its display word, so this text must
                        // match the label given to addButton.
                        if (snsPlatform.mShowWord.equals("复制链接")) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setPrimaryClip(ClipData.newPlainText("Label", videoUrl));
                            ToastUtils.showShort("链接已复制");
                        } else {
                            // The shared link is videoUrl, with the app name as title, the video
                            // title as description and the app logo as thumbnail.
                            UMWeb web = new UMWeb(videoUrl);
                            web.setTitle(getString(R.string.app_name));
                            web.setDescription(title);
                            web.setThumb(new UMImage(HomeActivity.this, R.mipmap.ic_logo));
                            new ShareAction(HomeActivity.this).withMedia(web).setPlatform(share_media)
                                    .setCallback(new UMShareListener() {
                                        @Override
                                        public void onStart(SHARE_MEDIA platform) {
                                        }

                                        @Override
                                        public void onResult(SHARE_MEDIA platform) {
                                            ToastUtils.showShort("分享成功");
                                            // The share is reported only when a file id was given;
                                            // the server's reply is just logged.
                                            if (!TextUtils.isEmpty(fileId)) {
                                                fenxiang(fileId);
                                            }
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA platform, Throwable t) {
                                            ToastUtils.showShort("分享失败");
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA platform) {
                                            ToastUtils.showShort("取消分享");
                                        }
                                    }).share();
                        }
                    }
                }).open();
    }

    private void fenxiang(String videoId) {
        TCApplication.getApplication().getMyOkHttp().post().url(Constants.fenxiang)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("videoId", videoId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Logger.d(response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library needs activity results passed on to deliver the results of platforms
        // that answer through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads Constants.UPDATE (versionCode, versionName, url, description) and offers a newer APK.
     */
    private void checkUpdate(final boolean showDialog) {
        // A plain OkHttp call on the shared client, because the body is XML rather than the JSON
        // the other handlers expect.
        Request request = new Request.Builder().url(Constants.UPDATE).build();
        TCApplication.getApplication().getMyOkHttp().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("update: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs off the main thread, so parsing happens here and only the UI
                // part is posted. An error page that is not valid XML yields an empty map and so
                // no offer.
                final Map<String, String> info = parseUpdateInfo(response.body().string());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int current;
                        try {
                            // If the package lookup fails, the current version counts as 0, so any
                            // positive versionCode is offered.
                            current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            current = 0;
                        }
                        String code = info.get("versionCode");
                        // Example: installed 12, XML " 13 " is trimmed to 13 and 13 > 12 opens the
                        // dialog. With no versionCode tag, nothing is offered and the toast shows
                        // only when showDialog is true.
                        if (code != null && Integer.parseInt(code.trim()) > current) {
                            askUpdate(info);
                        } else if (showDialog) {
                            ToastUtils.showShort("当前已是最新版本");
                        }
                    }
                });
            }
        });
    }

    /**
     * Flat parse: each element's text is stored under its own tag name, nesting is ignored, and a
     * repeated tag keeps its last value. If parsing fails, whatever was read so far is returned.
     */
    private static Map<String, String> parseUpdateInfo(String xml) {
        Map<String, String> info = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    info.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the tag keeps whitespace after a closing tag from overwriting that
                    // tag's value.
                    tag = null;
                }
            }
        } catch (Exception e) {
            Logger.e("update info: " + e.getMessage());
        }
        return info;
    }

    private void askUpdate(final Map<String, String> info) {
        new MaterialDialog.Builder(this)
                .title("发现新版本 " + info.get("versionName"))
                .content(String.valueOf(info.get("description")))
                .positiveText("立即更新")
                .negativeText("以后再说")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        downloadApk(info.get("url"));
                    }
                }).show();
    }

    private void downloadApk(String url) {
        // Not cancelable, so the dialog stays until the success or failure callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("正在下载...");
        progress.setCancelable(false);
        progress.show();
        // Each callback posts its UI work through runOnUiThread, so it works whichever thread
        // DownloadUtil calls from.
        DownloadUtil.get().download(url, "sheding/download", new DownloadUtil.DownloadListener() {
            @Override
            public void onDownloadSuccess(final String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        installApk(new File(path));
                    }
                });
            }

            @Override
            public void onDownloading(final int percent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setMessage("正在下载..." + percent + "%");
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        ToastUtils.showShort("下载失败");
                    }
                });
            }
        });
    }

    private void installApk(File apk) {
        // The authority must match a FileProvider declared with the package name plus
        // ".fileprovider".
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
