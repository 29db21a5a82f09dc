/*
 * Lets the user request a cash withdrawal. The screen reads a balance passed in the launching
 * intent, restricts the amount field through the inner AmountFilter, and checks both fields when
 * the confirm button is tapped. A valid entry is shown in a yes/no dialog, and only a yes answer
 * calls withDraw, which posts the amount, the receiving account and session values from the
 * application object to the server. HttpHelper judges the reply: a refused request shows the
 * server's msg text, and an accepted one shows a success dialog whose button closes the screen.
 */
package com.jalnenia.sheding.common.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.utils.HttpHelper;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.builder.PostBuilder;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText etMoney;
    private EditText etAccount;
    private TextView btnSure;
    private ImageView ivBack;
    /**
     * Balance text from the "money" intent extra, used only in the amount hint; if the extra is
     * missing, the hint reads "null".
     */
    private String totalMoney;

    /**
     * Shared client taken from the application object in onCreate; every request from this screen
     * goes through it.
     */
    private MyOkHttp myOkHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_activity);
        myOkHttp = TCApplication.getApplication().getMyOkHttp();
        // initData must run before initView because the amount hint is built from totalMoney.
        initData();
        initView();
    }

    private void initData() {
        totalMoney = getIntent().getStringExtra("money");
    }

    private void initView() {
        etMoney = (EditText) findViewById(R.id.et_money);
        etAccount = (EditText) findViewById(R.id.et_account);
        btnSure = (TextView) findViewById(R.id.btn_sure);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        etMoney.setHint("请输入提现金额(总余额"+totalMoney+")");
        AmountFilter amountFilter = new AmountFilter();
        // setFilters replaces any filters the layout set on this field, so AmountFilter is the
        // only filter left on it.
        etMoney.setFilters(new InputFilter[]{amountFilter});
        btnSure.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_sure:
                // Both values are final so the dialog callback below can capture them; they are
                // sent exactly as typed, without trimming.
                final String money = etMoney.getText().toString();
                final String account = etAccount.getText().toString();
                if(TextUtils.isEmpty(money)){
                    ToastUtils.showShort("请输入提现金额");
                    return;
                }
                if(TextUtils.isEmpty(account)){
                    ToastUtils.showShort("请输入收款账户");
                    return;
                }
                // Checks run in a fixed order: empty amount, then empty account, then numeric
                // value. For example, "0.00" parses to 0.0 and is refused, while text that
                // Double.parseDouble cannot read gets the separate format message.
                try {
                    if(Double.parseDouble(money)<=0){
                        ToastUtils.showShort("提现金额必须大于0.01");
                        return ;
                    }
                } catch (NumberFormatException e) {
                    ToastUtils.showShort("请输入正确的提现金额");
                    return;
                }
                // Nothing is sent yet: the request is made only from the positive button, with "1"
                // as the type parameter, and the negative button just closes the dialog.
                MaterialDialog materialDialog = new MaterialDialog.Builder(WithdrawActivity.this)
                        .title("确认")
                        .content("是否要提现"+money+"元到支付宝账户"+account+"?")
                        .positiveText("是")
                        .negativeText("否")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                withDraw(money,account,"1");
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
        }
    }

    /**
     * 提现
     */
    private void withDraw(String money,String account,String type) {
        // Posts form parameters; user_id and token are read from the application object at call
        // time and are not cached by this screen.
        String url = "https://api.example:8443/sheding/tixian";
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token",TCApplication.getApplication().getToken())
                .addParam("money",money)
                .addParam("zhanghao",account)
                .addParam("type",type)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // isRespenseOk decides success; on a refusal, getString("msg") throws
                            // if the field is absent, which lands in the catch and only prints the
                            // trace.
                            if (!HttpHelper.isRespenseOk(WithdrawActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // Success does not close the screen by itself; the screen closes
                                // only when this dialog's button is pressed.
                                MaterialDialog materialDialog = new MaterialDialog.Builder(WithdrawActivity.this)
                                        .title("提现成功")
                                        .content("审核通过后将会打款到账户")
                                        .positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                WithdrawActivity.this.finish();
                                            }
                                        }).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Replies whose body is a JSON array are ignored.
                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Network or HTTP failures are only logged; the user gets no message and
                        // the screen stays open.
                        Logger.e(statusCode+":"+error_msg);
                    }
                });

    }



    /**
     * 输入过滤器
     */
    class AmountFilter implements InputFilter{
        private static final String ZERO = "0";
        private static final String POINTER = ".";
        /**
         * Maximum number of digits after the point; both the point-insertion check and the
         * after-point typing check use it.
         */
        private static final int POINTER_AFTER_LENGTH = 2;
        private final String TAG = "AmountFilter";
        Pattern mPattern = null;
        public AmountFilter() {
            // Accepts only digits and points of any length, so an edit containing any other
            // character is refused whole.
            mPattern = Pattern.compile("([0-9]|\\.)*");
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.toString();
            String destText =dest.toString();
            String result = "";

            // An empty source means a deletion; returning "" lets the deleted range be replaced by
            // nothing.
            if (TextUtils.isEmpty(sourceText)) {
                return "";
            }
            if (!mPattern.matcher(sourceText).matches()) {
                return "";
            }

            //以0开头
            if(destText.startsWith(ZERO)){
                //只有一个0时，后面只能输入点
                if(!TextUtils.equals(POINTER, source) && destText.length() == 1 ){
                    // Example: with dest "0", typing "5" is refused, while typing "." is accepted
                    // and gives "0.".
                    sourceText = "";
                }else if(destText.contains(POINTER)) {
                    //不能在0和点之间插入
                    int pointAfter = destText.indexOf(POINTER);
                    // With dest "0.5" the point is at index 1, so an insert at dstart 1 is
                    // refused, while dstart 0 and dstart 2 pass this test.
                    if (dstart <= pointAfter && dstart > 0){
                        sourceText = "";
                    }
                    //没有点时，不能在0后面继续输入
                } else if (!destText.contains(POINTER) && dstart != 0 && destText.length() != 1) {
                    // For a longer text that starts with 0 and has no point, any insert after
                    // index 0 is refused.
                    sourceText = "";
                }
            }
            //首位不能输入0
            if (!TextUtils.isEmpty(destText) && dstart == 0 && TextUtils.equals(ZERO, sourceText) && !destText.startsWith(POINTER)) {
                // Example: with dest "12", typing "0" at the front is refused; with dest ".5" it
                // is allowed and gives "0.5".
                sourceText = "";
            }
            //首位不能输入点
            if (TextUtils.isEmpty(destText) && TextUtils.equals(sourceText, POINTER)) {
                // Only an empty field blocks a leading point; typing "." before the existing "5"
                // still gives ".5".
                sourceText = "";
            }
            //以点开头时，只能在最前面输入
            if (destText.startsWith(POINTER) && dstart != 0  ) {
                // Once the text starts with a point, only the front accepts input, such as the 0
                // allowed by the rule above.
                sourceText = "";
            }

            if (!destText.contains(POINTER) && TextUtils.equals(POINTER, sourceText)) {
                //插入点时，点后面最多只能有2位
                if(destText.length() - dstart > POINTER_AFTER_LENGTH){
                    // Counts the characters that would follow the new point: with dest "1234",
                    // dstart 1 leaves 3 and is refused, while dstart 2 leaves 2 and gives "12.34".
                    sourceText = "";
                }
            }else if(destText.contains(POINTER)){
                //点后面最多只能输入2位
                int pointAfter = destText.indexOf(POINTER);
                // For dest "12.34" the point is at index 2 and 5 - 2 = 3, so input after the point
                // is refused; "12.3" gives 2 and still accepts one more digit.
                if (dstart > pointAfter && destText.length() - pointAfter >= POINTER_AFTER_LENGTH + 1) {
                    sourceText = "";
                }
            }
            // The accepted text replaces the selected text; refused text keeps the selection.
            result = TextUtils.isEmpty(sourceText) ? dest.subSequence(dstart, dend).toString() : sourceText;
            // With no selection, dstart equals dend, so a refused insert returns "" and the text
            // stays as it was.
            return  result;
        }
    }


}
