/*
 * Shows another user's profile for the id in extra "userId". onCreate hides the follow button for
 * the logged-in user's own profile and adds a video-list fragment for that user on first creation
 * only. loadUser then fills in the name, sign, counts, follow state and avatar. Tapping a count
 * opens WatchAndFansActivity with type "1" or "2". The follow button calls follow with the
 * opposite of the current state. On success, follow updates the label, adjusts the stored watch
 * count, broadcasts "dowatch" and reloads the profile.
 */
package com.jalnenia.sheding.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.custommain.TCUserLiveListFragment;
import com.jalnenia.sheding.utils.Constants;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile (extra "userId"): avatar, name, sign, counts, follow button and videos.
 */
public class OtherUserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String userId;
    /**
     * "1" means followed. It stays "0" until loadUser answers, so a tap before that sends a
     * follow.
     */
    private String isGuanzhu = "0";
    private CircleImageView ivHead;
    private TextView tvName;
    private TextView tvSign;
    private TextView tvWatch;
    private TextView tvFans;
    private TextView btnGuanzhu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_info);
        userId = getIntent().getStringExtra("userId");
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        tvWatch = (TextView) findViewById(R.id.tv_watch);
        tvFans = (TextView) findViewById(R.id.tv_fans);
        btnGuanzhu = (TextView) findViewById(R.id.btn_guanzhu);
        // TextUtils.equals accepts null. A missing extra never equals the stored id, whose default
        // is "", so the button then stays visible.
        btnGuanzhu.setVisibility(TextUtils.equals(userId, TCApplication.getApplication().getUserId_2()) ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        btnGuanzhu.setOnClickListener(this);
        tvWatch.setOnClickListener(this);
        tvFans.setOnClickListener(this);
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("queryUserId", userId);
            bundle.putString("type", "1");
            TCUserLiveListFragment fragment = new TCUserLiveListFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.other_video_container, fragment).commit();
        }
        loadUser();
    }

    @Override
    public void onClick(View v) {
        // The intent is built for every click but started only for the two count views.
        Intent intent = new Intent(this, WatchAndFansActivity.class);
        intent.putExtra("id", userId);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_watch:
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tv_fans:
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.btn_guanzhu:
                // Example: isGuanzhu "1" calls follow(false), which uses the unfollow endpoint;
                // any other value follows.
                follow(!TextUtils.equals(isGuanzhu, "1"));
                break;
        }
    }

    private void loadUser() {
        TCApplication.getApplication().getMyOkHttp().post().url(Constants.queryUserMessage)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("queryUserId", userId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(OtherUserInfoActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                JSONObject data = response.getJSONObject("data");
                                tvName.setText(data.getString("name"));
                                tvSign.setText(data.getString("sign"));
                                // A missing field throws JSONException, which is caught below, so
                                // later fields such as the avatar are left unset.
                                tvWatch.setText(String.format("%s关注", data.getString("guanzhushu")));
                                tvFans.setText(String.format("%s粉丝", data.getString("fensishu")));
                                setGuanzhu(data.getString("isGuanzhu"));
                                Glide.with(OtherUserInfoActivity.this)
                                        .load("https://server.example:8443/app/" + data.getString("photo"))
                                        .placeholder(R.drawable.face).error(R.drawable.face).dontAnimate().into(ivHead);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }

    /**
     * The one place that keeps the stored state and the button label in step.
     */
    private void setGuanzhu(String value) {
        isGuanzhu = value;
        btnGuanzhu.setText(TextUtils.equals(value, "1") ? "已关注" : "关注");
    }

    /**
     * Follows or unfollows, keeps the stored "watch" count, and tells the lists with "dowatch".
     */
    private void follow(final boolean add) {
        TCApplication.getApplication().getMyOkHttp().post()
                .url(add ? Constants.guanzhuUser : Constants.delGuanzhuUser)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("guanzhuUserId", userId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(OtherUserInfoActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // The label changes at once, and the loadUser call below then
                                // refreshes the server-side counts.
                                setGuanzhu(add ? "1" : "0");
                                String watch = PrefsUtil.getString(OtherUserInfoActivity.this, "userInfo", "watch", "");
                                if (TextUtils.isEmpty(watch)) watch = "0";
                                // Example: stored "5" becomes 6 after a follow and 4 after an
                                // unfollow; an empty value counts as 0.
                                int count = Integer.parseInt(watch) + (add ? 1 : -1);
                                PrefsUtil.setString(OtherUserInfoActivity.this, "userInfo", "watch", String.valueOf(count));
                                Intent intent = new Intent("dowatch");
                                // The broadcast carries the stored "fileid" from the "videoId"
                                // preferences, not this profile's user id, together with "yes" or
                                // "no".
                                intent.putExtra("id", PrefsUtil.getString(OtherUserInfoActivity.this, "videoId", "fileid", ""));
                                intent.putExtra("watch", add ? "yes" : "no");
                                // Sent through LocalBroadcastManager, so only receivers registered
                                // in this process get it.
                                LocalBroadcastManager.getInstance(OtherUserInfoActivity.this).sendBroadcast(intent);
                                loadUser();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        // Only status 0 is shown as a timeout; other failures are logged only.
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }
}
