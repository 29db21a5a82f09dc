/*
 * Shows the user's wallet figures and lets them collect pending dividends or start a withdrawal.
 * Every time the screen resumes it posts the user id and token to the wallet endpoint and fills
 * the text views from the returned "data" object. The click handler then reads back what that
 * response left behind. It uses the stored pending-dividend string to decide whether collecting is
 * allowed. It uses the dividend-total text to get the amount handed to the withdraw screen. A
 * successful collection calls the wallet request again, so the figures on screen change only
 * through that one loader.
 */
package com.jalnenia.sheding.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.utils.HttpHelper;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//钱包
public class WalletActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Views are looked up once in initView; the text views are rewritten by each wallet response,
     * while the clickable rows only navigate or act.
     */
    private ImageView ivBack;
    private TextView tvDividends,tvToTake,tvCash,tvParticipation;
    private RelativeLayout rlWithdraw,rlDividends;
    private LinearLayout rlHold,rlFreeze;
    private TextView tvHoldQb;
    private TextView tvFreeze;
    private MyOkHttp myOkHttp;
    /**
     * Pending-dividend amount as the server sent it; starts empty and is replaced by each
     * successful wallet response, so the collect button compares against the latest value.
     */
    private String dailingqufenhong="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // The shared HTTP client must be set before any request runs; the first request is sent
        // from onResume, which runs after onCreate.
        myOkHttp = TCApplication.getApplication().getMyOkHttp();
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvDividends = findViewById(R.id.tv_dividends);
        tvToTake = findViewById(R.id.tv_to_take);
        tvCash = findViewById(R.id.tv_cash);
        tvParticipation = findViewById(R.id.tv_participation);
        tvHoldQb = findViewById(R.id.tv_hold_qb);
        rlHold = findViewById(R.id.rl_hold);
        rlWithdraw = findViewById(R.id.rl_withdraw);
        rlDividends = findViewById(R.id.rl_dividends);
        tvFreeze = findViewById(R.id.tv_freeze_qb);
        rlFreeze = findViewById(R.id.rl_freeze);

        tvCash.setOnClickListener(this);
        rlHold.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlWithdraw.setOnClickListener(this);
        rlDividends.setOnClickListener(this);
        rlFreeze.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built here and only the navigation cases give it a target class, so back
        // and collect leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;
            //分红可收取
            case R.id.tv_cash:
                // Only the exact string "0" blocks collection. Until the first wallet response
                // arrives the field is still empty, so the check passes and the confirm dialog
                // opens.
                if (TextUtils.equals(dailingqufenhong,"0")){
                    ToastUtils.showShort("没有待收取的分红");
                    return;
                }
                new MaterialDialog.Builder(this).title("确认").content("是否要收取分红?")
                        .positiveText("是").negativeText("否")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the positive button sends the collect request; the dialog
                                // itself does no network work.
                                shouquFenhong();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            //我持有的QB
            case R.id.rl_hold:
                intent.setClass(WalletActivity.this, QBListActivity.class);
                startActivity(intent);
                break;
            //冻结
            case R.id.rl_freeze:
                intent.setClass(WalletActivity.this, FreezeListActivity.class);
                startActivity(intent);
                break;
            //累计分红
            case R.id.rl_dividends:
                intent.setClass(WalletActivity.this, DividendsListActivity.class);
                startActivity(intent);
                break;
            //提现
            case R.id.rl_withdraw:
                // The withdraw amount is read from the displayed total rather than from a stored
                // number, so it depends on the "%s元" format set in getWalletMessage.
                String money=tvDividends.getText().toString();
                // Drops the final character, the 元 suffix. For example, "12.50元" becomes "12.50",
                // which parses to 12.5 and passes the minimum check.
                money=money.substring(0,money.length()-1);
                // Amounts under 10 stop here with a toast. For example, "9.99元" gives 9.99, which
                // is below 10, so the withdraw screen is not opened.
                if (Double.parseDouble(money) <10){
                    ToastUtils.showShort("至少提现金额10元");
                    return;
                }
                intent.setClass(WalletActivity.this, WithdrawActivity.class);
                // The stripped numeric string, not the formatted text, is passed to the withdraw
                // screen under the key "money".
                intent.putExtra("money",money);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取钱包信息
        getWalletMessage();
    }

    /**
     * 获取钱包信息
     */
    private void getWalletMessage(){
        // Posts the user id and token. The reply is handled on the JSON-object callback, while the
        // array callback ignores its input.
        String url = "https://server.example:8443/app/getWalletMessage";
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // When the server reports a failure its "msg" is shown and no view or
                            // field is changed.
                            if (!HttpHelper.isRespenseOk(WalletActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                JSONObject data=response.getJSONObject("data");

                                // Each getString throws JSONException if its key is missing. The
                                // catch below then skips all the setText calls, so the screen
                                // keeps its old values.
                                String fenhongzongshu=data.getString("fenhongzongshu");
                               // Stored in the field so the collect button can check it later
                               // without another request.
                               dailingqufenhong=data.getString("dailingqufenhong");
                                String zongzuanshu=data.getString("zongzuanshu");
                                String fenhongzuanshu=data.getString("fenhongzuanshu");
                                String freeze=data.getString("dongjieCount");

                                tvHoldQb.setText(zongzuanshu);
                                tvFreeze.setText(freeze);
                                // The 元 suffix added here is what the withdraw branch strips off
                                // again, so the two formats must stay in step.
                                tvDividends.setText(String.format("%s元",fenhongzongshu));
                                tvToTake.setText(String.format("待取分红：%s元",dailingqufenhong));
                                tvParticipation.setText(String.format("参与分红奇点(ODD)：%s",fenhongzuanshu));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Network failures are only logged; the views keep whatever the last
                        // successful response put there.
                        Logger.e(statusCode+":"+error_msg);
                    }
                });
    }

    /**
     * 收取分红
     */
    private void shouquFenhong(){
        // Sends only the user id and token; the server decides the amount, so nothing on screen is
        // submitted.
        String url = "https://server.example:8443/app/shouquFenhong";
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(WalletActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                ToastUtils.showShort("收取成功");
                                // Refreshes the wallet so the pending amount and the totals
                                // reflect the collection; without this the old pending value would
                                // stay visible and the button would still allow another attempt.
                                getWalletMessage();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode+":"+error_msg);
                    }
                });
    }
}
