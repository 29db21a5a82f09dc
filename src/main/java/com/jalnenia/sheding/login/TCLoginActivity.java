/*
 * Runs a phone-number login screen where the user requests an SMS code, passes a captcha, types
 * the code and an invitation code, and on a good server reply has the account saved and the home
 * screen opened. A code request runs through onPcode, the captcha dialog, handleCallback, getCode
 * and a 60-second countdown. The countdown's flag runningDownTimer blocks new requests until the
 * countdown ends or a failed send resets it. A login runs from the button through
 * attemptNormalLogin's local checks and showOnLoading to login, which posts the form and either
 * stores the reply under the "userInfo" preferences and jumps home, or restores the form. Both
 * HTTP calls go through the client from TCApplication.getMyOkHttp().
 */
package com.jalnenia.sheding.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.activity.BaseFragmentActivity;
import com.jalnenia.sheding.common.activity.ConventionActivity;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.utils.TCUtils;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCLoginActivity extends BaseFragmentActivity {

    private static final String TAG = TCLoginActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private TextInputLayout tilLogin;
    private TextInputLayout tilPassword;
    private TextInputLayout tilInviCode;
    private AutoCompleteTextView etLogin;
    private AutoCompleteTextView etInviCode;
    private EditText etPassword;
    private Button btnLogin;
    private TextView getCode;
    private TextView etYaoqingCode;
    private TextView tvCopyQq;
    private TextView tvCopyWechat;
    private TextView tvConvention;
    /**
     * The captcha dialog currently shown, kept so onPcode can dismiss an earlier one before
     * opening another and onDestroy can close it; null before the first request and after destroy.
     */
    private TCaptchaDialog dialog;
    private CheckBox checkConvention;
    private LinearLayout llGetYaoqing;


    /**
     * Fires when the captcha dialog is cancelled, so closing it without solving only shows a toast
     * and never requests a code.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.showShort("验证码未验证成功");
        }
    };

    /**
     * Passed to every TCaptchaDialog; it only forwards the result JSON to handleCallback, where
     * the "ret" field decides whether an SMS code is requested.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            handleCallback(jsonObject);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etYaoqingCode = (TextView) findViewById(R.id.et_yaoqing_code);
        llGetYaoqing = (LinearLayout) findViewById(R.id.ll_get_yaoqing);
        tvCopyQq = (TextView) findViewById(R.id.tv_copy_qq);
        tvCopyWechat = (TextView) findViewById(R.id.tv_copy_wechat);

        // Tapping the invitation-code label only reveals the help panel and never hides it again;
        // attemptNormalLogin hides it once a login request is actually sent.
        etYaoqingCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llGetYaoqing.getVisibility() == View.GONE) {
                    llGetYaoqing.setVisibility(View.VISIBLE);
                }
            }
        });


        // The QQ and WeChat labels each put a fixed plain-text value on the system clipboard and
        // confirm it with a toast.
        tvCopyQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", "123456789");
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtils.showShort("QQ号已复制");
            }
        });


        tvCopyWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", "support_example");
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtils.showShort("微信号已复制");
            }
        });

        etLogin = (AutoCompleteTextView) findViewById(R.id.et_login);
        etPassword = (EditText) findViewById(R.id.et_password);
        getCode = (TextView) findViewById(R.id.et_code);
        btnLogin = (Button) findViewById(R.id.btn_login);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tilLogin = (TextInputLayout) findViewById(R.id.til_login);
        tilPassword = (TextInputLayout) findViewById(R.id.til_password);
        etInviCode = (AutoCompleteTextView) findViewById(R.id.et_invitation_code);
        tilInviCode = (TextInputLayout) findViewById(R.id.til_invitation_code);
        checkConvention = (CheckBox) findViewById(R.id.check_convention);
        tvConvention = (TextView) findViewById(R.id.tv_convention);

        // Runs after every view above is bound, because it writes to the fields and labels and
        // would hit null views if called earlier.
        userNameLoginViewInit();

        // Finishes an already open home screen so that it does not stay under the login screen;
        // jumpToHomeActivity starts a fresh one after a successful login.
        if (HomeActivity.getInstance() != null)
            HomeActivity.getInstance().finish(); //关闭已打开的主页面
    }

    /**
     * Clears the three inputs and their errors, sets their hints and wires the login button and
     * the convention link. Calling it again resets the form and replaces the listeners rather than
     * adding new ones.
     */
    public void userNameLoginViewInit() {
        etLogin.setInputType(InputType.TYPE_CLASS_TEXT);
        etLogin.setText("");
        etLogin.setError(null, null);

        etPassword.setText("");
        etPassword.setError(null, null);

        etInviCode.setText("");
        etInviCode.setError(null, null);

        // set hint text
        tilLogin.setHint(getString(R.string.activity_login_username));
        tilPassword.setHint(getString(R.string.activity_login_verify_code_edit));
        tilInviCode.setHint(getString(R.string.activity_login_invitation_code));

        /* Set the button's onClickLister */

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The field named etPassword holds the SMS verification code, so its text is
                // passed in the password slot and later sent as the code.
                attemptNormalLogin(etLogin.getText().toString(),etPassword.getText().toString(),etInviCode.getText().toString());
            }
        });

        // The span runs from 0 to 8, the full length of this eight-character label, so the whole
        // text is underlined; a shorter label would make setSpan throw IndexOutOfBoundsException.
        SpannableString ss = new SpannableString("示例视频平台公约");
        ss.setSpan(new UnderlineSpan(),
                0, 8,           // start and end of span
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvConvention.setText(ss);
        // Opens the platform convention screen; agreeing to it is the checkbox that
        // attemptNormalLogin requires before sending a login.
        tvConvention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TCLoginActivity.this,ConventionActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Makes the button INVISIBLE rather than GONE, so it keeps its layout space while the progress
     * bar shows, and it also locks the phone and code fields to stop edits during the request.
     */
    private void showOnLoading(boolean active) {
        if (active) {
            progressBar.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.INVISIBLE);
            etLogin.setEnabled(false);
            etPassword.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
            etLogin.setEnabled(true);
            etPassword.setEnabled(true);
        }
    }


    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts showOnLoading to the UI thread, so the network callbacks can restore the form without
     * depending on the thread they run on.
     */
    private void showOnLoadingInUIThread(final boolean active) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOnLoading(active);
            }
        });
    }

    /**
     * Each show*Error helper puts the message on one field and also ends the loading state, so it
     * is safe to call whether or not a request was in progress.
     */
    private void showLoginError(String errorString) {
        etLogin.setError(errorString);
        showOnLoading(false);
    }

    private void showPasswordError(String errorString) {
        etPassword.setError(errorString);
        showOnLoading(false);
    }

    private void showInciCodeError(String errorString) {
        etInviCode.setError(errorString);
        showOnLoading(false);
    }

    /**
     * Calls finish() after starting the home screen, so Back from home does not return to the
     * login form.
     */
    private void jumpToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the phone as "phone", the SMS code as "yzm" and the invitation code as "yqm". The
     * result arrives only through the handler below, and no path other than success leaves the
     * form locked.
     */
    private void login(String username, final String code, final String inviCode) {


        String url = "https://server.example:8443/sheding/login";
        TCApplication.getApplication().getMyOkHttp().post().url(url)
                .addParam("phone", username)
                .addParam("yzm", code)
                .addParam("yqm", inviCode)
                .tag(this)
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // HttpHelper.isRespenseOk decides success from the reply body; when it
                            // is false the server's "msg" text is shown and the form is unlocked.
                            if (HttpHelper.isRespenseOk(TCLoginActivity.this, response)) {
                                // Every field below must be present. A missing key throws
                                // JSONException partway through, which leaves the earlier keys
                                // written, skips the jump to home and restores the form.
                                JSONObject object = response.getJSONObject("data");
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "userid", object.getString("id"));
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "account", object.getString("phone"));
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "token", object.getString("token"));
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "username", object.getString("name"));
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "sign", object.getString("sign"));
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "user_photo", object.getString("photo"));
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "auto_id", object.getString("autoId"));
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "fans", object.getString("fensishu"));//粉丝数
                                PrefsUtil.setString(getApplicationContext(), "userInfo", "watch", object.getString("guanzhushu"));//关注数
                                // Unlike the string fields, "isRenzheng" is read with getBoolean,
                                // so a reply where it is neither a boolean nor a "true"/"false"
                                // string also throws JSONException.
                                PrefsUtil.setBoolean(getApplicationContext(), "userInfo", "isRenzheng", object.getBoolean("isRenzheng"));//用户认证
                                jumpToHomeActivity();


                            } else {
                                showOnLoadingInUIThread(false);
                                ToastUtils.showShort(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showOnLoadingInUIThread(false);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        // A reply whose top level is an array is only logged, so the form stays in
                        // its loading state.
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);

                    }


                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        // A status of 0 is reported to the user as a timeout; every other failure
                        // code is only logged before the form is unlocked.
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                        showOnLoadingInUIThread(false);
                    }
                });
    }

    /**
     * Checks run in a fixed order: phone format, code format, network, then the convention
     * checkbox, and only the first failing check reports. The invitation code is never checked
     * here and is sent as typed, even when empty.
     */
    public void attemptNormalLogin(String username, String password, String inviCode){

        boolean checked = checkConvention.isChecked();

        if (!TCUtils.isPhoneNumValid(username)) {
            showLoginError("用户名不符合规范");
            return;
        }

        if (!TCUtils.isVerifyCodeValid(password)) {
            showPasswordError("验证码长度应为6位");
            return;
        }

        //判断网络

        if (TCUtils.isNetworkAvailable(this)) {
            if (checked) {
                if (llGetYaoqing.getVisibility() == View.VISIBLE) {
                    llGetYaoqing.setVisibility(View.GONE);
                }
                /* Enable the progress indicator */
                showOnLoading(true);

                // The loading state was turned on just above, so login must unlock the form on
                // every failure path.
                login(username, password, inviCode);
            } else {
                ToastUtils.showShort("您必须同意平台公约方可登录");
            }
        } else {
            ToastUtils.showShort("当前无网络连接");
        }



    }

    /**
     * Takes a View, so it can act as a click handler. It clears the code field, then does nothing
     * while the countdown runs, and otherwise opens a new captcha dialog for the typed phone.
     */
    public void onPcode(View view) {
        etPassword.setText("");
        etPassword.setError(null, null);
        if (!runningDownTimer) {
            String phone = etLogin.getText().toString();
            // Only emptiness is checked here, not TCUtils.isPhoneNumValid, so a malformed number
            // still reaches the captcha and the SMS request.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort("请输入手机号");
            } else {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // The extra parameter for the dialog is the JSON {"uin":1}, URL-encoded as
                    // UTF-8; the JSON and encoding exceptions are caught below and only printed,
                    // so no dialog appears then.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uin", 1);
                    String encodedParam = URLEncoder.encode(jsonObject.toString(), "utf-8");
                    dialog = new TCaptchaDialog(this, true, cancelListener,
                            "1234", captchaVerifyListener, encodedParam);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The field getCode is the countdown label, while this method of the same name posts the phone
     * as "userPhone" to request an SMS.
     */
    private void getCode(String phone) {
        String url = "https://server.example:8443/sheding/sendYzm";
        TCApplication.getApplication().getMyOkHttp().post().url(url)
                .addParam("userPhone", phone)
                .tag(this)
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (HttpHelper.isRespenseOk(TCLoginActivity.this, response)) {
                                // The "code" value is read but never used; a missing key still
                                // throws JSONException, so the success toast is skipped and the
                                // countdown keeps running.
                                String code = response.getString("code");
                                Toast.makeText(TCLoginActivity.this, "发送成功", Toast.LENGTH_SHORT).show();

                                Log.d(TAG, "doPostJSON onSuccess JSONObject");
                            } else {
                                ToastUtils.showShort(response.getString("msg"));
                                // No SMS went out, so the cooldown ends at once.
                                downTimer.cancel();
                                downTimer.onFinish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                    }


                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        // On a failed send the countdown is cancelled and onFinish is called by
                        // hand, which clears runningDownTimer and shows the resend label at once.
                        ToastUtils.showShort(statusCode == 0 ? "请求超时" : "发送失败");
                        downTimer.cancel();
                        downTimer.onFinish();
                    }
                });
    }


    /**
     * Set only inside the timer callbacks, so it turns true on the first tick after start(), not
     * at start() itself, and turns false at finish or on a manual onFinish call.
     */
    private boolean runningDownTimer;
    /**
     * Counts 60 seconds in 1-second ticks, created once with the activity and restarted on each
     * successful captcha.
     */
    private CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            runningDownTimer = true;
            // The label shows whole seconds left, rounded down: with 45300 ms left it shows 45.
            getCode.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            runningDownTimer = false;
            getCode.setText("重新发送");
        }
    };

    /**
     * A "ret" of 0 means the captcha passed, so the SMS is requested and the countdown starts;
     * -1001 is shown as a load error, and any other value is treated as closed without passing. A
     * missing "ret" throws and is only printed.
     */
    private void handleCallback(JSONObject jsonObject) {
        try {
            int ret = jsonObject.getInt("ret");
            String info;
            if (ret == 0) {
                info = String.format("验证成功:%s", jsonObject.toString());
                Logger.d(info);
                final String phone = etLogin.getText().toString();
                getCode(phone);


                // The label is set before downTimer.start(), and the first tick overwrites it with
                // the seconds left.
                getCode.setText("正在发送");
                downTimer.start();
            } else if (ret == -1001) {
                info = "验证码加载错误";
                ToastUtils.showShort(info);
            } else {
                info = "用戶(可能)关闭验证码未验证成功";

                ToastUtils.showShort(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog and cancelling the timer here keeps neither from touching this
        // activity's window or views after it is destroyed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        downTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent measures time on screen, so every onResume call must be paired with
        // the onPause call below.
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
