/*
 * Shows a screen of floating coin views that the user taps to collect, next to a running balance
 * shown in pigview and tvQd, with radio tabs that swap an explanatory text. onResume calls
 * getNext, which always refreshes the balance and, only when no coin view is visible, fetches the
 * pending coin list; that list is parsed into clist and turned into animated CoinViews by
 * showcoinview, setLayout and startanim. A tap sends the coin id through submitcoin while gotoBox
 * flies the view away, and the end of that flight calls getNext again, so collecting the last
 * visible coin triggers the next fetch. clist, cviewlist and soundPool are shared across these
 * calls, and the user id and token come from the "userInfo" preferences for every request.
 */
package com.jalnenia.sheding.custommain;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.activity.TaskListActivity;
import com.jalnenia.sheding.common.widget.CoinView;
import com.jalnenia.sheding.common.widget.videoview.PigView;
import com.jalnenia.sheding.model.Coin;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.IntentUtil;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends Fragment {
    private FrameLayout iconlayout;
    private PigView pigview;
    private RadioGroup radioGroup;
    private TextView tvGetCoin;
    private LinearLayout llBg;
    private SoundPool soundPool;
    /**
     * Sound id returned by soundPool.load in onCreateView; playsound passes it back to the same
     * pool, so it is only meaningful for the pool that produced it.
     */
    private int resourceid;
    private ImageView dotask;
    private ImageView ivRight;
    private TextView tvQd;
    private Random rand = new Random();
    /**
     * Coins from the latest successful list request; initdata clears it before refilling, so it
     * never mixes two responses.
     */
    private List<Coin> clist = new ArrayList<>();
    /**
     * Every CoinView added by showcoinview; getNext scans it for a visible view to decide whether
     * a new coin list is needed.
     */
    private List<CoinView> cviewlist = new ArrayList<CoinView>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_left, container, false);
        iconlayout = (FrameLayout) view.findViewById(R.id.iconlayout);
        pigview = (PigView) view.findViewById(R.id.xiaozhu);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_left);
        tvGetCoin = (TextView) view.findViewById(R.id.tv_get_coin);
        llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
        // Up to 100 simultaneous streams on the music stream; the pool is released in
        // onDestroyView and rebuilt here on each new view.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 5);
        resourceid = soundPool.load(getActivity(), R.raw.coinsound, 1);

        dotask = (ImageView) view.findViewById(R.id.dotask);
        ivRight = (ImageView) view.findViewById(R.id.iv_right);
        tvQd = (TextView) view.findViewById(R.id.tv_qd);
        dotask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startActivity(getActivity(), TaskListActivity.class, false);
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.getInstance().goVideoPalyPage();
            }
        });
        // decodeLargeResourceImage returns null if decoding failed, which leaves the layout with
        // no background.
        llBg.setBackground(decodeLargeResourceImage());

        // The first tab's text is set up front so something is shown before the user changes the
        // radio selection.
        tvGetCoin.setText("\u5e73\u53f0\u4f1a\u4e0d\u5b9a\u671f\u66f4\u65b0\u4efb\u52a1\uff0c\u4efb\u52a1\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u9080\u8bf7\u597d\u53cb\u3001\u5173\u6ce8\u516c\u4f17\u53f7\u3001\u52a0\u5165\u5e73\u53f0\u4e92\u52a8\u7fa4\u7ec4\u3001\u5b8c\u6210\u7ebf\u4e0b\u4e92\u52a8\u4efb\u52a1\u7b49\u3002\u5b8c\u6210\u4efb\u52a1\u5c06\u83b7\u5f97\u5b9a\u989d\u5947\u70b9\u5956\u52b1\u3002");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id swaps in its own text; an id not listed leaves the current text
                // unchanged.
                switch (checkedId) {
                    case R.id.radio_left_1:
                        tvGetCoin.setText("\u5e73\u53f0\u4f1a\u4e0d\u5b9a\u671f\u66f4\u65b0\u4efb\u52a1\uff0c\u4efb\u52a1\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u9080\u8bf7\u597d\u53cb\u3001\u5173\u6ce8\u516c\u4f17\u53f7\u3001\u52a0\u5165\u5e73\u53f0\u4e92\u52a8\u7fa4\u7ec4\u3001\u5b8c\u6210\u7ebf\u4e0b\u4e92\u52a8\u4efb\u52a1\u7b49\u3002\u5b8c\u6210\u4efb\u52a1\u5c06\u83b7\u5f97\u5b9a\u989d\u5947\u70b9\u5956\u52b1\u3002");
                        break;
                    case R.id.radio_left_2:
                        tvGetCoin.setText("\u7528\u6237\u5411\u5e73\u53f0\u53d1\u5e03\u7b26\u5408\u516c\u7ea6\u8981\u6c42\u7684\u89c6\u9891\u5185\u5bb9\uff0c\u5c06\u83b7\u5f97\u5f53\u524d\u89c6\u9891\u5728\u6bcf\u4e2a\u5468\u671f\u4ea7\u51fa\u7684\u5947\u70b9\u603b\u91cf\u768440%\u3002");
                        break;
                    case R.id.radio_left_3:
                        tvGetCoin.setText("点赞喜欢的视频，是多奇视频中非常重要的互动方式，每个用户每天至少拥有10次点赞机会，当10次机会用完后，会随着当日观看视频的时间进行恢复：每观看5分钟视频后，即可恢复1个点赞机会，使用后才能再次恢复。想要更多的点赞，多多看视频吧！\n" +
                                "观看当前视频10秒以上点赞方为有效，转发视频后以被点击观看的为有效；\n" +
                                "点赞者和转发者将共同获得视频产出奇点的40%；\n" +
                                "此外，多奇视频会根据用户对视频的点赞和转发行为，为其推荐喜欢的视频内容。\n");
                        break;
                    case R.id.radio_left_4:
                        tvGetCoin.setText("视频上传者、点赞者和转发者的上1级和上2级推荐人将共同获得视频产出奇点的20%。");
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Decodes the raw background image straight from its stream into a BitmapDrawable, returning
     * null when the decode throws OutOfMemoryError or the stream fails with IOException.
     */
    public Drawable decodeLargeResourceImage() {
        Drawable drawable = null;
        try {
            // 获取resource资源图
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // These two options ask the decoder for a purgeable bitmap whose input data may be
            // shared, to ease memory pressure for a large image.
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is = getResources().openRawResource(R.raw.cz_bg);
            drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(is, null, opt));
            is.close();
        } catch (OutOfMemoryError e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * The coin views and the sound pool belong to the view that goes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cviewlist.clear();
        soundPool.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the balance is refreshed each time the fragment comes back, and
        // coins are fetched only when none are still showing.
        getNext();
    }

    /**
     * Reads a whole asset file as UTF-8 text; any exception is printed and the empty string is
     * returned instead.
     */
    public String getFromAssets(String fileName) {

        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 得到所有的代收币列表
     */
    private void initdata() {
        String url = "https://server.example:8443/sheding/queryDaishouCoinList";
        // Missing preferences yield empty strings, which are still sent as the user_id and token
        // parameters.
        String user_id = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "userid", "");
        String token = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "token", "");
        TCApplication.getApplication().getMyOkHttp().post()
                .url(url)
                .addParam("user_id", user_id)
                .addParam("token", token)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // When the helper reports the response as not OK, the server's "msg"
                            // field is shown as a toast and nothing else changes.
                            if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                JSONArray array = response.getJSONArray("data");
                                clist.clear();
                                clist.addAll(jsonArrayToCoinList(array));
                                // Adds one new view per coin in clist; earlier views stay in
                                // iconlayout and cviewlist.
                                showcoinview();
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
                        Logger.e(statusCode + ":" + error_msg);
                        // Status 0 is treated as a timeout and toasted; other failures are only
                        // logged.
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }

    /**
     * Fetches the user's coin total and writes the returned "count" string into both the pig
     * view's title and tvQd.
     */
    private void queryMyCoin() {
        String url = "https://server.example:8443/sheding/queryMyCoin";
        String user_id = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "userid", "");
        String token = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "token", "");
        TCApplication.getApplication().getMyOkHttp().post()
                .url(url)
                .addParam("user_id", user_id)
                .addParam("token", token)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                JSONObject obj = response.getJSONObject("data");
                                String total = obj.getString("count");
                                pigview.setTitle(total);
                                tvQd.setText(total);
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
                        Logger.e(statusCode + ":" + error_msg);
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }

    /**
     * A zero-duration animator set moves the view to translation (x, y) at once, then startanim
     * begins the floating loop from there.
     */
    public void setLayout(View view, int x, int y) {
        ObjectAnimator tx = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), x);
        ObjectAnimator ty = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), y);
        AnimatorSet aset = new AnimatorSet();
        aset.playTogether(ty, tx);
        aset.setDuration(0);
        aset.start();
        startanim(view);
    }

    private void startanim(View view) {
        final View v = view;
        final float ty = v.getTranslationY();
        // Bobs the view 40 pixels down and back while fading alpha 1 → 0.5 → 1, both repeating
        // forever on a shared 2000 ms cycle.
        ObjectAnimator yob = ObjectAnimator.ofFloat(v, "translationY", ty, ty + 40, ty);
        yob.setRepeatCount(ValueAnimator.INFINITE);
        yob.setInterpolator(new LinearInterpolator());

        ObjectAnimator alphaob = ObjectAnimator.ofFloat(v, "alpha", 1, 0.5f, 1);
        alphaob.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(yob, alphaob);
        set.setDuration(2000);
        set.start();
        // kept on the view so gotoBox can cancel the floating animation
        v.setTag(set);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A coin is collected once.
                view.setOnClickListener(null);
                gotoBox(v);
                // Only views created by showcoinview reach this listener, so the cast holds; any
                // other view passed to setLayout would throw ClassCastException on tap.
                CoinView v = (CoinView) view;
                String coinid = v.getCoinid();
                // The server request runs alongside the fly-away animation; neither waits for the
                // other.
                submitcoin(coinid);
            }
        });
    }

    /**
     * The view must have gone through startanim first, because its tag is expected to hold the
     * floating animation. The coin flies to translation (500, 500) and fades out over 500 ms.
     */
    private void gotoBox(View v) {
        Animator floating = (Animator) v.getTag();
        // Stops the endless bob and fade first so they do not keep writing translationY and alpha
        // while the coin flies off.
        floating.cancel();
        final View view = v;
        float vtx = view.getTranslationX();
        float vty = view.getTranslationY();
        // The coin heads for the fixed translation 500 on both axes whatever its start; for
        // example, from (120, 300) it moves 380 right and 200 down.
        ObjectAnimator tx = ObjectAnimator.ofFloat(view, "translationX", vtx, 500);
        tx.setRepeatCount(0);
        tx.setInterpolator(new LinearInterpolator());
        // Only the X animator carries a listener; all three animators share the set's 500 ms
        // duration, so its end also marks the end of the fade.
        tx.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // INVISIBLE keeps the view in the layout but makes getNext count it as collected.
                view.setVisibility(View.INVISIBLE);
                getNext();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ObjectAnimator ty = ObjectAnimator.ofFloat(v, "translationY", vty, 500);
        ty.setRepeatCount(0);
        ty.setInterpolator(new LinearInterpolator());
        ObjectAnimator alphaob = ObjectAnimator.ofFloat(v, "alpha", 1, 0f);
        alphaob.setRepeatCount(0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(tx, ty, alphaob);
        set.setDuration(500);
        set.start();
    }

    private void showcoinview() {
        int i = 0;
        for (Coin st : clist) {
            // Positions cycle through ten slots from the application, so the 11th coin (i = 10)
            // reuses slot 0 and i = 12 lands on slot 2.
            Point p = TCApplication.getApplication().getPointByIndex(i % 10);
            final CoinView ct = new CoinView(getActivity());
            ct.setTitle(st.getCount());
            ct.setCoinid(st.getId());
            // setLayout runs before addView, so the view already has its translation and animation
            // when it joins the layout.
            setLayout(ct, p.x, p.y);
            iconlayout.addView(ct);
            cviewlist.add(ct);

            i++;
        }
    }

    /**
     * Posts the coin id together with the user id and token to collect one pending coin.
     */
    private void submitcoin(String id) {
        String user_id = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "userid", "");
        String token = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "token", "");
        String url = "https://server.example:8443/sheding/shouquDaibi";
        TCApplication.getApplication().getMyOkHttp().post()
                .url(url)
                .addParam("user_id", user_id)
                .addParam("token", token)
                .addParam("id", id)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // On success the response's "count" becomes the pig view's title
                                // and the coin sound is played.
                                JSONObject obj = response.getJSONObject("data");
                                String total = obj.getString("count");
                                pigview.setTitle(total);
                                playsound();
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
                        // Status 0 shows the timeout toast; any other failure shows the generic
                        // collection-failed toast.
                        ToastUtils.showShort(statusCode == 0 ? "请求超时" : "收取失败");
                    }
                });

    }

    /**
     * Converts each array entry into a Coin with its "id" and "count" strings; an entry missing
     * either key throws JSONException and is skipped, so three entries with one lacking "count"
     * give two coins.
     */
    private List<Coin> jsonArrayToCoinList(JSONArray data) {
        List<Coin> list = new ArrayList<Coin>();
        for (int i = 0; i < data.length(); i++) {
            Coin tc = new Coin();
            try {
                tc.setId(data.getJSONObject(i).getString("id"));
                tc.setCount(data.getJSONObject(i).getString("count"));
                list.add(tc);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    /**
     * Always refreshes the balance first, then returns as soon as any coin view is still visible;
     * only with an empty list or all views hidden does it request a new coin list. For example,
     * with three views of which two are INVISIBLE, the third keeps it from fetching.
     */
    public void getNext() {
        queryMyCoin();
        for (int i = 0; i < cviewlist.size(); i++) {
            if (cviewlist.get(i).getVisibility() == View.VISIBLE) return;
        }

        initdata();
    }

    private void playsound() {
        // Plays the loaded sound once at full left and right volume, priority 1, no loop and
        // normal rate.
        soundPool.play(resourceid, 1, 1, 1, 0, 1);
    }

}
