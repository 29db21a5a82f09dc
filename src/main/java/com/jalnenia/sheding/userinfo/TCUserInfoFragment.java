/*
 * Shows the signed-in user's own profile page: avatar, nickname, signature, watch and fan counts,
 * invite code, and a three-tab pager of list fragments. onCreateView inflates the layout and
 * initView binds the views, registers this fragment as click listener and as the adapter's page
 * supplier, then loads the avatar. Most displayed values come from the "userInfo" preferences and
 * the application's user id, which every path here reads. onResume reloads the avatar only when
 * the "EDIT_USER_PHOTO" flag is set and always refreshes the text, while clicks either open
 * another activity or share an invite link.
 */
package com.jalnenia.sheding.userinfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.activity.AlreadyInvitedActivity;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.activity.SettingActivity;
import com.jalnenia.sheding.common.activity.UserInfoActivity;
import com.jalnenia.sheding.common.activity.WalletActivity;
import com.jalnenia.sheding.common.activity.WatchAndFansActivity;
import com.jalnenia.sheding.common.adapter.CommonTabPagerAdapter;
import com.jalnenia.sheding.custommain.TCMyLiveListFragment;
import com.jalnenia.sheding.custommain.TCUserLiveListFragment;
import com.jalnenia.sheding.utils.PrefsUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Implements TabPagerListener so the pager's adapter can call getFragment to obtain the content of
 * each tab.
 */
public class TCUserInfoFragment extends Fragment implements View.OnClickListener, CommonTabPagerAdapter.TabPagerListener {

    private static final String TAG = TCUserInfoFragment.class.getSimpleName();
    private TextView mNickName;
    private CircleImageView mHeadPic;
    private TextView mSign;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private AppBarLayout appbar;
    private ViewPager viewpager;
    private TextView tvWatch;
    private TextView tvFans;
    private ImageView ivWallet;
    private ImageView ivSetting;
    private CommonTabPagerAdapter adapter;
    private TextView tvInviteCode;
    private TextView tvInvited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user_setting, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mHeadPic = (CircleImageView) view.findViewById(R.id.iv_ui_head);
        mNickName = (TextView) view.findViewById(R.id.tv_ui_nickname);
        mSign = (TextView) view.findViewById(R.id.tv_ui_user_sign);
        ivSetting = (ImageView) view.findViewById(R.id.iv_set);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsingToolbar);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        appbar = (AppBarLayout) view.findViewById(R.id.appbar);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        tvWatch = (TextView) view.findViewById(R.id.tv_watch);
        tvFans = (TextView) view.findViewById(R.id.tv_fans);
        tvInviteCode = (TextView) view.findViewById(R.id.tv_invite_code);
        tvInvited = (TextView) view.findViewById(R.id.tv_invited);
        // This field is declared at the end of the class but is bound here with the other views
        // before its listener is set.
        alreadyInvited = (TextView) view.findViewById(R.id.tv_already_invited);
        ivWallet = (ImageView) view.findViewById(R.id.iv_wallet);
        ivSetting.setOnClickListener(this);
        mHeadPic.setOnClickListener(this);
        tvInvited.setOnClickListener(this);
        tvWatch.setOnClickListener(this);
        tvFans.setOnClickListener(this);
        alreadyInvited.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        // The adapter is given a page count of 3 and three titles, which matches getFragment's
        // branches for positions 0, 1 and everything else.
        adapter = new CommonTabPagerAdapter(getChildFragmentManager(), 3, Arrays.asList("发布", "打赏", "分享"), getActivity());
        // The listener is set before the adapter is attached, so the adapter can already reach
        // getFragment when the pager asks for its first pages.
        adapter.setListener(this);
        viewpager.setAdapter(adapter);
        // Tabs are built from the pager's adapter, so this must follow setAdapter; fixed mode
        // spreads the three tabs across the full width.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // First avatar load when the view is created; it also resets the edit flag to false.
        showLoginView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing flag reads as false. Because showLoginView resets the flag, later resumes skip
        // the avatar reload until the flag is set to true again.
        boolean isEdit = PrefsUtil.getBoolean(getActivity(), "userInfo", "EDIT_USER_PHOTO", false);
        if (isEdit) {
            showLoginView();
        }
        // The text is refreshed from preferences on every resume, whether or not the avatar was
        // reloaded.
        setMsg();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
        }
    }

    /**
     * Reads five values from "userInfo", each defaulting to "". Only the two counts get a
     * fallback: with no stored fan count the label reads "0粉丝", while an empty nickname, signature
     * or invite code is shown as empty text.
     */
    private void setMsg() {
        String nickName = PrefsUtil.getString(getActivity(), "userInfo",
                "username", "");
        String userSign = PrefsUtil.getString(getActivity(), "userInfo",
                "sign", "");
        String watchCount = PrefsUtil.getString(getActivity(), "userInfo",
                "watch", "");
        String fansCount = PrefsUtil.getString(getActivity(), "userInfo",
                "fans", "");
        String autoId = PrefsUtil.getString(getActivity(), "userInfo",
                "auto_id", "");
        if (TextUtils.isEmpty(watchCount)) {
            watchCount = "0";
        }
        if(TextUtils.isEmpty(fansCount)){
            fansCount="0";
        }
        tvFans.setText(String.format("%s粉丝", fansCount));
        tvWatch.setText(String.format("%s关注", watchCount));
        mNickName.setText(nickName);
        mSign.setText(userSign);
        tvInviteCode.setText(String.format("(多奇号)邀请码：%s",autoId));
    }

    /**
     * Prefers a local image file named after the user id, for example id 42 gives <external
     * storage>/sheding/head/42.jpg, and falls back to the stored remote photo path otherwise.
     */
    public void showLoginView() {
        File file = new File(Environment.getExternalStorageDirectory(), "/sheding/head/" +
                TCApplication.getApplication().getUserId_2()+".jpg");
        if (file.exists()) {
            String iconPath = file.getPath();
            // Memory and disk caches are skipped so a file rewritten under the same path is
            // decoded again instead of being served from a cached copy.
            Glide.with(this).load(iconPath).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(mHeadPic);
        } else {

            // The stored value is appended to the server's base address, so when nothing is stored
            // the request goes to the base address alone.
            String headUrl = PrefsUtil.getString(getActivity(), "userInfo",
                    "user_photo", "");
            String url = "https://app-server.example:8443/app/" + headUrl;
            //使用Glide加载网络图片
            Glide
                    .with(this)
                    .load(url)
                    .placeholder(R.drawable.face)
                    .error(R.drawable.face)
                    .dontAnimate()
                    .skipMemoryCache(true)      //跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)   //跳过磁盘缓存
                    .centerCrop()
                    .thumbnail(0.2f)
                    .into(new SimpleTarget<GlideDrawable>() {
                        // With a custom target Glide does not set the view itself, so the
                        // placeholder, the error and the ready drawables are applied here.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mHeadPic.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            mHeadPic.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            mHeadPic.setImageDrawable(resource);
                        }
                    });
        }
        // The flag is cleared as soon as a load has been started, not when it finishes, because
        // Glide loads asynchronously.
        PrefsUtil.setBoolean(getActivity(), "userInfo", "EDIT_USER_PHOTO", false);
    }

    @Override
    public void onClick(View view) {
        // One intent is built for every click and given its target class in each branch; views
        // with ids not listed below do nothing, and the share branch never uses it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_ui_head:
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_watch:
                intent.setClass(getActivity(), WatchAndFansActivity.class);
                intent.putExtra("id", TCApplication.getApplication().getUserId_2());
                // The watch and fan views open the same activity with the same user id, told apart
                // only by "type" "1" or "2".
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tv_fans:
                intent.setClass(getActivity(), WatchAndFansActivity.class);
                intent.putExtra("id", TCApplication.getApplication().getUserId_2());
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.iv_wallet:
                intent.setClass(getActivity(), WalletActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_set:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_invited:
                String autoId = PrefsUtil.getString(getActivity(), "userInfo",
                        "auto_id", "");
                // The link carries the user id, while the title carries the invite code read from
                // preferences. Sharing goes through the HomeActivity instance returned by
                // getInstance instead of starting an activity, and the link is passed as both the
                // first and the last argument.
                String fileUrl = "https://app-server.example:8443/app/"+"tuijianpage?userId="+TCApplication.getApplication().getUserId_2();
                String title = "下载多奇视频，填写我的邀请码"+autoId;
                HomeActivity.getInstance().shareVideo(fileUrl,"",title,fileUrl);
                break;
            case R.id.tv_already_invited:
                intent.setClass(getActivity(), AlreadyInvitedActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a new fragment on each call, each with its own bundle holding the current user id.
     * Position 0 gives a TCMyLiveListFragment with "type" "1", position 1 a TCUserLiveListFragment
     * with "2", and any other position, including 2, a TCUserLiveListFragment with "3".
     */
    @Override
    public Fragment getFragment(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("queryUserId", TCApplication.getApplication().getUserId_2());
        if (position == 0) {
            TCMyLiveListFragment fragment = new TCMyLiveListFragment();
            bundle.putString("type", "1");
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 1) {
            TCUserLiveListFragment fragment = new TCUserLiveListFragment();
            bundle.putString("type", "2");
            fragment.setArguments(bundle);
            return fragment;
        }else{
            TCUserLiveListFragment fragment = new TCUserLiveListFragment();
            bundle.putString("type", "3");
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Java lets initView assign this field even though it is declared after the methods.
     */
    private TextView alreadyInvited;
}
