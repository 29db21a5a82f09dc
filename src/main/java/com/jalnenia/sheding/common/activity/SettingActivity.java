/*
 * Runs the settings screen: it shows the combined size of two external-storage folders and the app
 * version. Taps on back, drafts, clear-cache, update and logout all go through one onClick switch.
 * Clearing empties one folder and recomputes the label. Logout asks for confirmation, blanks the
 * stored account and auto_id in the userInfo prefs, then opens the login screen and closes this
 * activity and HomeActivity. A static reference to the running instance is set in onCreate and
 * cleared in onDestroy, so other code can reach it through getInstance.
 */
package com.jalnenia.sheding.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.login.TCLoginActivity;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.jalnenia.sheding.utils.StringUtils;
import com.jalnenia.sheding.videochoose.TCVideoDraftsActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * 设置界面，可以退出登录，清除缓存，跳转到草稿箱
 */
public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView ivBack;
    private RelativeLayout rlDrafts; //草稿箱布局
    private RelativeLayout rlClear;  //清除缓存布局
    private RelativeLayout rlUpdate; //版本更新布局
    private TextView tvVersion;      //版本号

    private TextView btnLogout;      //退出登录按钮布局
    private TextView tvCache;        //缓存文字

    /**
     * Holds the live activity between onCreate and onDestroy; it is null before the first create
     * and after destroy.
     */
    private static SettingActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        instance = SettingActivity.this;
        initView();
    }

    /**
     * Returns null when no settings screen exists, so callers must check the result before using
     * it.
     */
    public static SettingActivity getInstance() {
        return instance;
    }

    private void initView() {
        rlDrafts = (RelativeLayout) findViewById(R.id.rl_drafts);
        rlClear = (RelativeLayout) findViewById(R.id.rl_clear);
        rlUpdate = (RelativeLayout) findViewById(R.id.rl_update);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        btnLogout = (TextView) findViewById(R.id.btn_logout);
        tvCache = (TextView) findViewById(R.id.tv_cache);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        rlClear.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        rlDrafts.setOnClickListener(this);

        // The shown size adds two directories; clearing below empties only mzcache.
        String cachePath = Environment.getExternalStorageDirectory().getPath() + "/mzcache";
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/MZUGC";

        long cacheLength = FileUtils.getDirLength(cachePath);
        long fileLength = FileUtils.getDirLength(filePath);
        long totalNum = cacheLength + fileLength;
        // For example, 3,000,000 bytes in total shows as 2.9MB.
        String cacheSize = byte2FitMemorySize(totalNum);

        tvCache.setText(cacheSize);

        String version = AppUtils.getAppVersionName();
        // A version name of 1.2.0 is shown as v1.2.0.
        tvVersion.setText(String.format("v%s",version));
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is built for each tap; only the drafts and update cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_drafts:
                intent.setClass(this, TCVideoDraftsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_clear:
                // Only mzcache is emptied; MZUGC holds the drafts. Afterwards the label counts both
                // again, as on opening.
                String path = Environment.getExternalStorageDirectory().getPath() + "/mzcache";
                FileUtils.deleteAllInDir(path);
                String draftsPath = Environment.getExternalStorageDirectory().getPath() + "/MZUGC";
                tvCache.setText(byte2FitMemorySize(FileUtils.getDirLength(path) + FileUtils.getDirLength(draftsPath)));
                ToastUtils.showShort("缓存清理完成");
                break;
            case R.id.rl_update:
                // No screen is started here; the broadcast with action toupdate and showdialog
                // true goes to whichever receiver is registered for that action.
                intent.setAction("toupdate");
                intent.putExtra("showdialog", true);
                sendBroadcast(intent);
                break;
            case R.id.btn_logout:
                new MaterialDialog.Builder(this)
                        .title("确认")
                        .content("是否要退出登录?")
                        .positiveText("是")
                        .negativeText("否")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                PrefsUtil.setString(SettingActivity.this,
                                        "userInfo",
                                        "account",
                                        "");
                                PrefsUtil.setString(SettingActivity.this,
                                        "userInfo",
                                        "auto_id",
                                        "");
                                // The account is read back after being blanked, and the screen
                                // change happens only when it reads as empty.
                                String account = PrefsUtil.getString(SettingActivity.this,
                                        "userInfo",
                                        "account",
                                        "");
                                if (StringUtils.isEmpty(account)) {
                                    Intent intent = new Intent();
                                    intent.setClass(SettingActivity.this, TCLoginActivity.class);
                                    startActivity(intent);
                                    // HomeActivity is closed through its static instance when one
                                    // is alive, so it does not stay open under the login screen.
                                    if (HomeActivity.getInstance() != null) {
                                        HomeActivity.getInstance().finish();
                                    }
                                    finish();
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        // The MobclickAgent calls in onResume and onPause are paired, so the analytics library can
        // track the time spent on this screen.
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that getInstance does not return a destroyed activity.
        instance = null;
    }

    /**
     * 将文件大小转换为带单位的可视化文字
     *
     * @param byteNum 文件大小
     * @return 带单位的文件大小
     */
    private static String byte2FitMemorySize(final long byteNum) {
        // Units step by 1024: below 1024 the size is in bytes, below 1048576 in KB, below
        // 1073741824 in MB, and above that in GB, each to one decimal place. For example, 1536
        // gives 1.5KB. The default locale sets the decimal mark, and a negative input returns a
        // message text instead of a size.
        return byteNum < 0 ? "shouldn't be less than zero!" :
                byteNum < 1024L ? String.format(Locale.getDefault(), "%.1fB", (double) byteNum) :
                        byteNum < 1048576L ? String.format(Locale.getDefault(), "%.1fKB", (double) byteNum / 1024.0) :
                                byteNum < 1073741824L ? String.format(Locale.getDefault(), "%.1fMB", (double) byteNum / 1048576.0) :
                                        String.format(Locale.getDefault(), "%.1fGB", (double) byteNum / 1073741824.0);
    }

}
