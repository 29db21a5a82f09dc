/*
 * Shows one user's videos as a two-column staggered grid that loads page by page from the server
 * and opens a player on tap. onCreateView reads the fragment arguments, builds the adapter around
 * the shared mVideoList and then sends the first request. Pull-to-refresh resets pageNo to 1, and
 * load-more raises it, before both call the same reloadLiveList. Page 1 replaces the list, later
 * pages append to it, and a failed request steps pageNo back. A local broadcast receiver is
 * registered with each view and unregistered in onDestroyView; it rewrites the follow flag on
 * every loaded item.
 */
package com.jalnenia.sheding.custommain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.bean.User;
import com.jalnenia.sheding.common.utils.TCUtils;
import com.jalnenia.sheding.common.widget.DividerGridItemDecoration;
import com.jalnenia.sheding.mainui.list.TCVideoInfo;
import com.jalnenia.sheding.play.TCVodPlayerActivity;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCUserLiveListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code passed to startActivityForResult when a video is opened.
     */
    public static final int START_LIVE_PLAY = 100;
    private static final String TAG = "TCLiveListFragment";
    private RecyclerView          mRvVideoList;
    private SwipeRefreshLayout    mSwipeRefreshLayout;
    private View                  mEmptyView;

    /**
     * Backing list shared by the adapter, the click handler, startLivePlay and watchReceiver; it
     * is created in initVideoListView and refilled in place by reloadLiveList on page 1.
     */
    private List<TCVideoInfo>     mVideoList;

    private VideoListAdapter      mUGCListViewAdapter = null;
    private int mPullIndex;

    /**
     * Time of the last tap in milliseconds; 0 means no tap yet, which lets the first tap through
     * without a time check.
     */
    private long          mLastClickTime    = 0;
    private LocalBroadcastManager broadcastManager;
    /**
     * 1-based page number sent with each request; load-more raises it, refresh resets it, and a
     * failed request steps it back.
     */
    private int pageNo = 1;
    /**
     * Both this and type come from the fragment arguments in initData and are sent unchanged with
     * every request.
     */
    private String queryUserId = "";
    private String type  = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videolist, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mEmptyView = view.findViewById(R.id.tv_listview_empty);

        mRvVideoList = (RecyclerView) view.findViewById(R.id.main_rv_video_list);

        // initData must run before reloadLiveList because the request sends queryUserId and type.
        // initVideoListView must also run first, because the response callback writes to
        // mVideoList and the adapter.
        initData();
        initVideoListView();
        reloadLiveList();// 启动后台请求刷新直播列表
        registerReceiver();
        return view;
    }

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dowatch");
        broadcastManager.registerReceiver(watchReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again by the next view.
        broadcastManager.unregisterReceiver(watchReceiver);
    }

    private void initData() {
        // getArguments is used without a check, so the fragment must be created with a Bundle; a
        // missing key leaves the field null.
        Bundle bundle = getArguments();
        queryUserId = bundle.getString("queryUserId");
        type = bundle.getString("type");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the currentVideo entry under videoId is cleared to
        // an empty string.
        if (getUserVisibleHint()) {
            PrefsUtil.setString(getActivity(), "videoId", "currentVideo", "");
        }
    }

    @Override
    public void onRefresh() {//下拉刷新
        pageNo = 1;
        reloadLiveList();
    }

    private void reloadLiveList() {
        // The callbacks read pageNo when the reply arrives, so the page branch chosen below
        // depends on the field's value at that moment.
        TCApplication.getApplication().getMyOkHttp().post()
                .url("https://video.example:8443/service/queryUserVideo")
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("queryUserId", queryUserId)
                .addParam("type", type)
                .addParam("pageNo", String.valueOf(pageNo))
                .tag(this)
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (HttpHelper.isRespenseOk(getActivity(), response)) {
                                if(mSwipeRefreshLayout.isRefreshing()){
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                JSONArray array = response.getJSONArray("data");
                                List<TCVideoInfo> result = jsonArrayToTCVideoInfoList(array);
                                // On page 1 the same mVideoList object is cleared, refilled and
                                // handed back to the adapter, so the list the adapter and
                                // startLivePlay use stays one object; later pages go through
                                // addData.
                                if(pageNo == 1){
                                    mVideoList.clear();
                                    mVideoList.addAll(result);
                                    mUGCListViewAdapter.setNewData(mVideoList);
                                }else{
                                    mUGCListViewAdapter.addData(result);
                                }

                                mUGCListViewAdapter.notifyDataSetChanged();

                                // A page shorter than 20 items is taken as the last one. With 7
                                // results loadMoreEnd closes load-more, while 20 results leave it
                                // open for pageNo + 1.
                                if (result.size() < 20) {
                                    mUGCListViewAdapter.loadMoreEnd();//加载结束
                                } else {
                                    mUGCListViewAdapter.loadMoreComplete();
                                }

                                Logger.json(response.toString());
                                mEmptyView.setVisibility(mUGCListViewAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }else {
                                // When the server reports failure, the list is left unchanged, its
                                // "msg" is shown and the page steps back for a retry.
                                ToastUtils.showShort(response.getString("msg"));
                                mSwipeRefreshLayout.setRefreshing(false);
                                if (pageNo > 1) {
                                    pageNo--;
                                }
                                mUGCListViewAdapter.loadMoreFail();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                        if(mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        if(mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        Logger.e(statusCode + ":" + error_msg);
                        // A status of 0 is treated as a request that got no response, and it is
                        // reported as a timeout. The page steps back, so a retry asks for it again.
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        mUGCListViewAdapter.loadMoreFail();
                    }

                });
    }

    private List<TCVideoInfo> jsonArrayToTCVideoInfoList(JSONArray data){
        List<TCVideoInfo> result = new ArrayList<>();
        // An item with a missing or mistyped field, or a count that is no number, is dropped. The
        // rest of the page is still returned.
        for(int i = 0; i < data.length(); i++){
            // result.add runs only after every read above it has succeeded, so a half-filled
            // TCVideoInfo is never added.
            TCVideoInfo tc = new TCVideoInfo();
            try {
                tc.fileid = data.getJSONObject(i).getString("id");
                tc.frontcover = data.getJSONObject(i).getString("dataCoverUrl");
                tc.title = data.getJSONObject(i).getString("dataFileName");
                tc.playurl = data.getJSONObject(i).getString("videoUrl");
                tc.nickname = data.getJSONObject(i).getJSONObject("createUser").getString("name");
                // Counts arrive as strings and are parsed, so "12" becomes 12 while "" throws
                // NumberFormatException.
                tc.likeCount = Integer.valueOf(data.getJSONObject(i).getString("dianzan"));
                tc.pinglunshu = Integer.parseInt(data.getJSONObject(i).getString("pinglunshu"));
                tc.fenxiangCount = Integer.parseInt(data.getJSONObject(i).getString("fenxiang"));
                tc.islike = data.getJSONObject(i).getString("isDianzan");
                tc.createTime = data.getJSONObject(i).getString("createDate");
                tc.chanzuanshu = data.getJSONObject(i).getString("chanzuanshu");
                tc.isGuanzhu = data.getJSONObject(i).getString("isGuanzhu");
                tc.createUser = com.alibaba.fastjson.JSONObject.parseObject(data.getJSONObject(i).getJSONObject("createUser").toString(), User.class);
                result.add(tc);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void startLivePlay(TCVideoInfo item, int index){
        Intent intent = new Intent(getActivity(), TCVodPlayerActivity.class);
        intent.putExtra("play_url", item.playurl);
        intent.putExtra("pusher_id", item.userid);
        // The displayed name falls back to userid when nickname is null, and file_id falls back to
        // an empty string.
        intent.putExtra("pusher_name", (item.nickname == null ? item.userid : item.nickname));
        intent.putExtra("pusher_avatar", item.headpic);
        intent.putExtra("cover_pic", item.frontcover);
        intent.putExtra("file_id", item.fileid != null ? item.fileid : "");
        // The whole loaded list and the tapped index go to the player, so the list is cast to
        // Serializable and its items must serialize with it.
        intent.putExtra("txlive_info_list", (Serializable) mVideoList);
        intent.putExtra("timestamp", item.createTime);
        intent.putExtra("txlive_info_position", index);
        startActivityForResult(intent, START_LIVE_PLAY);
    }

    private void initVideoListView(){
        mVideoList = new ArrayList<>();

        mUGCListViewAdapter = new VideoListAdapter(R.layout.listview_ugc_item, mVideoList);

        // Two columns, scrolling vertically.
        final RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRvVideoList.setLayoutManager(layoutManager);
        mRvVideoList.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        mRvVideoList.setAdapter(mUGCListViewAdapter);

        //item点击事件
        mUGCListViewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // 防止一秒内重复点击
                    if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                            TCVideoInfo item = mVideoList.get(position);
                            if (item == null) {
                                Log.e(TAG, "live list item is null at position:" + position);
                                return;
                            }
                            startLivePlay(item, position);
                    }
                    mLastClickTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //加载更多
        mUGCListViewAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // pageNo is raised before the request, and the failure paths in reloadLiveList
                // lower it again.
                pageNo++;
                reloadLiveList();
            }
        }, mRvVideoList);

        //设置空布局
        mEmptyView.setVisibility(mUGCListViewAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }


    /*发布时间处理*/
    public static Long convertTimeToLong(String time) {
        // Any parse failure, including a null time, is caught and leaves 0; the text is read in
        // the device's default time zone.
        Long millis = 0l;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            millis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public String generateTimeStr(long timestamp) {
        String str = "刚刚";
        // distance is in whole seconds. Under 60 keeps the default label. 3700 s gives 3700 / 3600
        // = 1 with the hours suffix, and 200000 s gives 2 with the days suffix. A timestamp of 0
        // from a failed parse lands in the days branch, and a future timestamp gives a negative
        // distance that keeps the default label.
        long distance = (System.currentTimeMillis() - timestamp) / 1000;
        if (distance >= 60 && distance < 60 * 60) {
            long minute = distance / 60;
            str = String.format(Locale.CHINA, "%d", minute) + "分钟前";
        } else if (distance >= 60 * 60 && distance < 3600 * 24) {
            long hours = distance / 3600;
            str = String.format(Locale.CHINA, "%d", hours) + "小时前";
        } else if (distance >= 3600 * 24) {
            long days = distance / (3600 * 24);
            str = String.format(Locale.CHINA, "%d", days) + "天前";
        }
        return str;
    }

    /**
     * Inner class, so each row binding uses the fragment's getActivity for Glide and its time
     * helpers.
     */
    public class VideoListAdapter extends BaseQuickAdapter<TCVideoInfo, BaseViewHolder> {
        public VideoListAdapter(int layoutResId, List<TCVideoInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TCVideoInfo data) {
            String cover = data.frontcover;
            ImageView ivCover = (ImageView) helper.getView(R.id.cover);
            ImageView ivAvatar = (ImageView) helper.getView(R.id.avatar);
            // A null or empty cover sets the bg_ugc drawable directly; otherwise Glide loads the
            // URL and shows bg_ugc as a placeholder.
            if (TextUtils.isEmpty(cover)) {
                helper.setImageResource(R.id.cover, R.drawable.bg_ugc);
            } else {
                RequestManager req = Glide.with(getActivity());
                req.load(cover).placeholder(R.drawable.bg_ugc).into(ivCover);
            }
            TCUtils.showPicWithUrl(getActivity(), ivAvatar, data.headpic, R.drawable.face);
            // A nickname that is empty or the literal text "null" falls back to userid, and either
            // one is passed through TCUtils.getLimitString with 10.
            if (TextUtils.isEmpty(data.nickname) || "null".equals(data.nickname)) {
                helper.setText(R.id.host_name, TCUtils.getLimitString(data.userid, 10));
            } else {
                helper.setText(R.id.host_name, TCUtils.getLimitString(data.nickname, 10));
            }
            // createTime goes through convertTimeToLong and then generateTimeStr, so a value that
            // fails to parse still gets a label.
            helper.setText(R.id.create_time, generateTimeStr(convertTimeToLong(data.createTime)));
            helper.setText(R.id.review_status, data.chanzuanshu);
        }
    }

    /**
     * Created once with the fragment, so the same instance is registered with each new view and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver watchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A value other than "yes", including a missing extra, writes "0". The flag is set on
            // every loaded item, not matched to any user.
            String watch = intent.getStringExtra("watch");
            for (int i = 0; i < mVideoList.size(); i++) {
                if (TextUtils.equals(watch, "yes")) {
                    mVideoList.get(i).isGuanzhu = "1";
                } else {
                    mVideoList.get(i).isGuanzhu = "0";
                }
            }
        }
    };
}
