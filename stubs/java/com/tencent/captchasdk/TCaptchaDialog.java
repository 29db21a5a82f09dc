package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent captcha SDK's dialog, a sign-in check that is not rebuilt: a plain
 * dialog whose confirm button reports {"ret":0,...}; closing it otherwise calls the cancel
 * listener.
 */
public class TCaptchaDialog extends Dialog {
    public TCaptchaDialog(Context context, boolean cancelable, OnCancelListener cancelListener,
                          final String appId, final TCaptchaVerifyListener listener, String param) {
        super(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        setTitle("安全验证");
        Button confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText("验证");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", 0);
                    result.put("appid", appId);
                    result.put("ticket", "stand-in-" + System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismiss();
                listener.onVerifyCallback(result);
            }
        });
        setContentView(confirm);
    }
}
