/*
 * Hosts a home screen with two tabs that switch between a video feed and a user center by hiding
 * and showing child fragments in one container. Leaving or re-entering the feed sends "PageState"
 * broadcasts with type "onResume" or "onPause". On every resume it reads the clipboard. If the
 * first item's text holds a douyin share link, it offers to upload it; on confirm it shows a
 * loading dialog, posts the trimmed link to a server and opens a preview activity with the
 * returned video. The publish button needs a stored user id and toggles a short video dialog,
 * accepting at most one tap per second.
 */
package com.jalnenia.sheding.custommain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.widget.ShortVideoDialog;
import com.jalnenia.sheding.login.TCLoginActivity;
import com.jalnenia.sheding.mainui.list.TCVideoInfo;
import com.jalnenia.sheding.play.TCVodPreviewActivity;
import com.jalnenia.sheding.userinfo.TCUserInfoFragment;
import com.jalnenia.sheding.utils.ClickUtil;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.jalnenia.sheding.utils.StringUtils;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCHomeFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "TCMainActivity";
    private TextView    mBtnVideo, mBtnUser;
    private Button      mBtnSelect;
    private Fragment    mTCMainFragment;     //主页的Fragment
    private Fragment    mTCUserInfoFragment;   //用户个人中心的fragment
    /**
     * The child fragment now shown. showFragment compares against it to skip redundant
     * transactions and hides it before showing another.
     */
    private Fragment    mCurrentFragment;

    private ShortVideoDialog    mShortVideoDialog; //短视频的Dialog
    /**
     * Time in ms of the last accepted publish tap. Starting at 0 makes the first tap always pass
     * the 1000 ms check.
     */
    private long                mLastClickPubTS = 0;
    /**
     * Root view from onCreateView. initView looks up the bar's widgets in it, which works because
     * onCreateView runs before onActivityCreated.
     */
    private View view;
    private RelativeLayout rlHomeLeft;
    private RelativeLayout rlHomeRight;
    /**
     * Loading dialog built by showDialog. All three response callbacks call isShowing() on it, so
     * it must exist before getRealUrl is called, as the positive button ensures.
     */
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_main,container,false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the prompt can appear every time the screen returns. Only the
        // first clip item is read, and only when it has text.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        //从剪贴板获取数据
        final ClipData clipData = clipboard.getPrimaryClip();
        if (clipData !=null){//检查剪切板是否有数据
        if (clipData.getItemCount()>0){//检查剪切板是否有数据

            ClipData.Item item = clipData.getItemAt(0);
            final CharSequence text = item.getText();
            if (text!= null){
                if (text.toString().contains("http://v.douyin.com")){
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.app_name)
                        .content("上传抖音视频")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Creates the loading dialog that the request callbacks will
                                // cancel.
                                showDialog();
                                getRealUrl(text.toString());
                                // The link is taken, so it is not offered again.
                                clipboard.setPrimaryClip(ClipData.newPlainText("Label", ""));
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //清空剪贴板
                        ClipData mClipData = ClipData.newPlainText("Label", "");
                        // Declining also empties the clipboard, so the same link does not prompt
                        // again on the next resume.
                        clipboard.setPrimaryClip(mClipData);
                    }
                }).show();
            }
            }
        }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first because showVideoFragment recolors mBtnVideo and mBtnUser.
        initView();
        showVideoFragment();
    }

    /**
     * A new short video dialog is created each time the view is built. Clicks are wired on the two
     * RelativeLayout areas and the select button, not on the TextViews, and all go to this
     * fragment's onClick.
     */
    private void initView(){
        mShortVideoDialog = new ShortVideoDialog();
        mBtnVideo   = (TextView) view.findViewById(R.id.btn_home_left);
        mBtnSelect  =  (Button) view.findViewById(R.id.btn_home_select);
        mBtnUser    = (TextView) view.findViewById(R.id.btn_home_right);
        rlHomeLeft = (RelativeLayout) view.findViewById(R.id.rl_home_left);
        rlHomeRight = (RelativeLayout) view.findViewById(R.id.rl_home_right);
        rlHomeRight.setOnClickListener(this);
        rlHomeLeft.setOnClickListener(this);
        mBtnSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single Intent serves both tab cases as the PageState broadcast. The select case never
        // sends it.
        Intent res = new Intent();
        switch (v.getId()){

            case R.id.btn_home_select:
                showSelect();
                break;
            case R.id.rl_home_left:
                // A double tap refreshes the feed through its static instance, if one exists, and
                // sends nothing. A single tap shows the feed and broadcasts onResume.
                if (ClickUtil.isDoubleClick(getActivity(),rlHomeLeft)){
                    if (TCVodPlayerFragment.getInstance()!=null){//在首页时双击刷新
                        TCVodPlayerFragment.getInstance().refresh();
                    }

                }else{
                    showVideoFragment();
                    res.setAction("PageState");
                    res.putExtra("type", "onResume");
                    getActivity().sendBroadcast(res);
                }
                break;

            case R.id.rl_home_right:
                showUserFragment();
                res.setAction("PageState");
                res.putExtra("type", "onPause");
                getActivity().sendBroadcast(res);
                // Clears the "currentVideo" value in the "videoId" prefs when moving to the user
                // tab.
                PrefsUtil.setString(getActivity(),"videoId","currentVideo","");
                break;
        }
    }

   /**
    * With no stored user id, it opens login and stops. Otherwise taps within 1000 ms of the last
    * accepted one are ignored. For example, with taps at 5000 and 5800, the second is dropped (800
    * ≤ 1000); a tap at 6100 passes (1100 > 1000). Only accepted taps update the timestamp. An
    * accepted tap dismisses the dialog if it is added, else shows it.
    */
   private void showSelect(){
       String account = PrefsUtil.getString(getActivity(), "userInfo", "userid", "");
       if (StringUtils.isEmpty(account)) {
           Intent intent = new Intent(getActivity(), TCLoginActivity.class);
           startActivity(intent);
           return;
       }
       if (System.currentTimeMillis() - mLastClickPubTS > 1000) {
           mLastClickPubTS = System.currentTimeMillis();

           if (mShortVideoDialog.isAdded()) {
               mShortVideoDialog.dismiss();

           } else {
               mShortVideoDialog.show(getChildFragmentManager(), "");
           }
       }
   }

    /**
     * 显示个人中心页面
     */
    private void showUserFragment(){
        // White marks the active tab label and gray the inactive one.
        mBtnVideo.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGray4));
        mBtnUser.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));

        // Created lazily once and then reused. showFragment hides rather than replaces, so this
        // fragment and its views survive tab switches.
        if (mTCUserInfoFragment == null){
            mTCUserInfoFragment = new TCUserInfoFragment();
        }
        showFragment(mTCUserInfoFragment,"user_fragment");
    }


    /**
     * 显示视频列表页面
     */
    private void showVideoFragment(){
        mBtnVideo.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
        mBtnUser.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGray4));
        if (mTCMainFragment == null){
            mTCMainFragment = new TCVodPlayerFragment();
        }
        showFragment(mTCMainFragment,"live_list_fragment");
    }

    /**
     * Does nothing if the fragment is already current. Otherwise it hides the current one, then
     * adds the target under tag on first use or shows it if already added. For example: feed to
     * user for the first time hides the feed and adds the user fragment; going back hides the user
     * fragment and shows the feed.
     */
    private void showFragment(Fragment fragment,String tag){
        if (fragment != mCurrentFragment) {
            FragmentTransaction fragmentTransation = getChildFragmentManager().beginTransaction();

            if (mCurrentFragment != null) {
                fragmentTransation.hide(mCurrentFragment);
            }

            if (!fragment.isAdded()) {
                fragmentTransation.add(R.id.contentPanel, fragment,tag);
            }else {
                fragmentTransation.show(fragment);
            }

            mCurrentFragment = fragment;
            fragmentTransation.commit();
        }
    }
    /**
     * The framework can call this before the fragment is attached; then getActivity() is null and
     * nothing is broadcast. Once attached, becoming visible sends onResume and becoming hidden
     * sends onPause.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity()!=null){
            if (isVisibleToUser){
                Intent res = new Intent();
                res.setAction("PageState");
                res.putExtra("type", "onResume");
                getActivity().sendBroadcast(res);
            }else {
                Intent res = new Intent();
                res.setAction("PageState");
                res.putExtra("type", "onPause");
                getActivity().sendBroadcast(res);
            }

        }

    }

    private void getRealUrl(String text){
        String oriurl = text.substring(text.indexOf("http"),text.lastIndexOf("/")+1);
        // Sends the user id, token and trimmed link as POST params. The request is tagged with
        // this fragment.
        TCApplication.getApplication().getMyOkHttp().post()
                .url("https://api.example:8443/app/chuliDouYinShare")
                .addParam("user_id",TCApplication.getApplication().getUserId_2())
                .addParam("token",TCApplication.getApplication().getToken())
                .addParam("shareLink",oriurl)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                       // Each callback first closes the loading dialog, whatever the outcome.
                       if (dialog.isShowing()){
                           dialog.cancel();
                       }
                        // The screen was left before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // A response that HttpHelper rejects shows the server's "msg" field as
                            // a toast.
                            if (!HttpHelper.isRespenseOk(getActivity(),response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                JSONObject data = response.getJSONObject("data");
                                List<TCVideoInfo> mTCLiveInfoList = new ArrayList<>();
                                TCVideoInfo tc = new TCVideoInfo();
                                // Removes every "#mp4" from the video URL. The result is wrapped
                                // in a one-item list, opened at position 0 in the preview
                                // activity.
                                String playurl = data.getString("video").replaceAll("#mp4","");
                                String cover = data.getString("cover");
                                tc.playurl = playurl;
                                tc.frontcover = cover;
                                mTCLiveInfoList.add(tc);
                                Intent intent = new Intent(getActivity(), TCVodPreviewActivity.class);
                                intent.putExtra("txlive_info_list", (Serializable) mTCLiveInfoList);
                                intent.putExtra("txlive_info_position", 0);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("上传失败");
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        if (dialog.isShowing()){
                            dialog.cancel();
                        }
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:"+response);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        if (dialog.isShowing()){
                            dialog.cancel();
                        }
                        // Only status 0 shows a timeout toast. Other failures just close the
                        // dialog.
                        if (statusCode == 0){
                            ToastUtils.showShort("请求超时");
                        }

                    }
                });
    }

    /**
     * A fresh AlertDialog replaces the field on each call. AlertDialog installs its own layout
     * when first shown, so the loading layout is set on the window after show().
     */
    public void showDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading, null, false);
        this.dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
    }


}
