/*
 * Runs the activation step for one task, using values from the launching intent. It shows a QR
 * image loaded from the relative path in extra "qrcode" and the contact number from "lxhm", which
 * a tap copies to the clipboard. It also takes a key typed by the user. Submit posts that key with
 * the stored user id, token and the task id from extra "id". It closes the screen on success and
 * otherwise shows the server's message.
 */
package com.jalnenia.sheding.common.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.utils.Constants;
import com.jalnenia.sheding.utils.HttpHelper;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task's activation (extras id, qrcode, lxhm): the QR code, the contact number and a key input.
 */
public class ActivationValidationActivity extends BaseFragmentActivity {
    /**
     * Read once in onCreate and sent unchanged as "taskId" with every submit.
     */
    private String taskId;
    private EditText etKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        taskId = getIntent().getStringExtra("id");
        final String lxhm = getIntent().getStringExtra("lxhm");
        ImageView ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        // The extra is a path joined to a fixed host prefix, and the placeholder is shown while
        // the image loads.
        Glide.with(this).load("https://api.video-app.example:8443" + getIntent().getStringExtra("qrcode"))
                .placeholder(R.drawable.bg_ugc).into(ivQrcode);
        TextView tvLxhm = (TextView) findViewById(R.id.tv_lxhm);
        tvLxhm.setText(lxhm);
        tvLxhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same final lxhm the label shows, captured when onCreate ran.
                cm.setPrimaryClip(ClipData.newPlainText("Label", lxhm));
                ToastUtils.showShort("联系号码已复制");
            }
        });
        etKey = (EditText) findViewById(R.id.et_key);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so submit stops at the
                // prompt toast.
                submit(etKey.getText().toString().trim());
            }
        });
    }

    private void submit(String key) {
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showShort("请输入激活码");
            return;
        }
        // The request carries the user id and token from preferences, so it depends on a login
        // having stored them.
        TCApplication.getApplication().getMyOkHttp().post().url(Constants.addKeyCode)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("taskId", taskId)
                .addParam("keyCode", key)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // If the response lacks "msg", the JSONException is only printed, and
                            // the user sees no toast.
                            if (!HttpHelper.isRespenseOk(ActivationValidationActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                ToastUtils.showShort("激活成功");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        // Only status 0 is reported to the user as a timeout; any other failure is
                        // just logged.
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }
}
