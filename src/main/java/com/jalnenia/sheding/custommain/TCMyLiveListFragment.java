/*
 * Shows one user's videos in a two-column staggered grid, loads them page by page from the server,
 * and opens the player when an item is tapped. onCreateView reads queryUserId and type from the
 * arguments, builds the adapter around mVideoList, and then asks for the first page through
 * reloadLiveList. Pull-to-refresh resets pageNo to 1 and load-more raises it, and both then call
 * that same method. Each reply either replaces mVideoList (page 1) or adds to it. The adapter, the
 * tap handler, the long-press delete and delVideo all read that one shared list.
 */
package com.jalnenia.sheding.custommain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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

public class TCMyLiveListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "TCLiveListFragment";

    private VideoListAdapter mUGCListViewAdapter = null;
    private View mEmptyView;
    private List<TCVideoInfo> mVideoList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRvVideoList;
    /**
     * Request code under which startLivePlay opens the player activity.
     */
    public static final int START_LIVE_PLAY = 100;
    /**
     * Time in milliseconds of the last tap on an item, 0 before the first tap. The click handler
     * uses it to ignore taps that come within 1000 ms of the one before.
     */
    private long mLastClickTime = 0;
    private int mPullIndex;
    /**
     * One-based page number sent to the server. Load-more raises it, refresh sets it back to 1,
     * and failures step it back without ever going below 1.
     */
    private  int pageNo=1;
    /**
     * Both filter values start empty and are replaced in initData by the argument values.
     * Bundle.getString gives null for a key that is absent.
     */
    private String queryUserId="";
    private String type="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_videolist, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mEmptyView = view.findViewById(R.id.tv_listview_empty);
        mRvVideoList = (RecyclerView) view.findViewById(R.id.main_rv_video_list);
        // The order matters: initData must fill the filter fields before the first request sends
        // them. initVideoListView must create mVideoList and the adapter before reloadLiveList,
        // whose callbacks use both.
        initData();
        initVideoListView();
        reloadLiveList();
        return view;
    }

    private void initData() {
        // The fragment must be created with an arguments bundle, because it is read here without a
        // null check.
        Bundle bundle=getArguments();
        queryUserId=bundle.getString("queryUserId");
        type=bundle.getString("type");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the "currentVideo" entry under "videoId" is
        // reset to an empty string.
        if (getUserVisibleHint()) {
            PrefsUtil.setString(getActivity(),"videoId","currentVideo","");
        }
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the next reply take the page == 1 branch, which clears the
        // list before filling it.
        pageNo=1;
        reloadLiveList();
    }

    private void reloadLiveList() {
          // The page this request asks for, so a late reply is placed by its own page.
          final int page = pageNo;
          // Sends the user's id and token along with the filter and page. tag(this) files the
          // request under this fragment.
          TCApplication.getApplication().getMyOkHttp().post()
                  .url("https://api.example:8443/sheding/queryUserVideo")
                  .addParam("user_id", TCApplication.getApplication().getUserId_2())
                  .addParam("token",TCApplication.getApplication().getToken())
                  .addParam("queryUserId",queryUserId)
                  .addParam("type",type)
                  .addParam("pageNo", String.valueOf(pageNo))
                  .tag(this)
                  .enqueue(new JsonResponseHandler() {
                      @Override
                      public void onSuccess(int statusCode, JSONObject response) {
                          try {
                              // For a reply the server marks as not OK: show its msg, stop the
                              // spinner, step the page back, and call loadMoreFail so the adapter
                              // can retry load-more.
                              if (!HttpHelper.isRespenseOk(getActivity(),response)) {
                                  ToastUtils.showShort(response.getString("msg"));
                                  mSwipeRefreshLayout.setRefreshing(false);
                                  if (pageNo > 1) {
                                      pageNo--;
                                  }
                                  mUGCListViewAdapter.loadMoreFail();
                              }else{
                                  if (mSwipeRefreshLayout.isRefreshing()) {
                                      mSwipeRefreshLayout.setRefreshing(false);
                                  }
                                  // If the "data" key is missing, getJSONArray throws and the
                                  // catch below skips the rest, so the list stays as it was.
                                  JSONArray array=response.getJSONArray("data");
                                  List<TCVideoInfo>  resultList=jsonArrayToTCVideoInfoList(array);
                                  // Example: a refresh sends page 1, so the list is cleared and
                                  // refilled. A load-more that sent page 3 only adds that page's
                                  // items to the end.
                                  if(page==1){
                                      // Page 1 replaces the contents of mVideoList in place
                                      // instead of swapping in a new list, so the click and delete
                                      // handlers keep reading the list the adapter shows.
                                      mVideoList.clear();
                                      mVideoList.addAll(resultList);
                                      mUGCListViewAdapter.setNewData(mVideoList);
                                  }else{
                                      mUGCListViewAdapter.addData(resultList);
                                  }
                                  mUGCListViewAdapter.notifyDataSetChanged();
                                  // A page with fewer than 20 items is taken as the last one, and
                                  // load-more is switched off. A full page of 20 leaves it on for
                                  // the next pageNo, even when an entry of it was dropped.
                                  if(array.length()<20){
                                      mUGCListViewAdapter.loadMoreEnd();
                                  }else {
                                      mUGCListViewAdapter.loadMoreComplete();
                                  }
                                  Logger.json(response.toString());
                                  // The empty view shows only when the adapter holds no items
                                  // after this update.
                                  mEmptyView.setVisibility((mUGCListViewAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }
                      @Override
                      public void onSuccess(int statusCode, JSONArray response) {
                          Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                          if (mSwipeRefreshLayout.isRefreshing()) {
                              mSwipeRefreshLayout.setRefreshing(false);
                          }
                      }

                      @Override
                      public void onFailure(int statusCode, String error_msg) {
                          if (mSwipeRefreshLayout.isRefreshing()) {
                              mSwipeRefreshLayout.setRefreshing(false);
                          }
                          Logger. e(statusCode+":"+error_msg);
                          // Status 0 is shown as a timeout. Other failures are only logged. The
                          // page steps back, so a retry asks for it again.
                          if(statusCode==0){
                              ToastUtils.showShort("请求超时");
                          }
                          if (pageNo > 1) {
                              pageNo--;
                          }
                          // Marks load-more as failed so that the adapter's footer can ask for the
                          // same page again.
                          mUGCListViewAdapter.loadMoreFail();
                      }
                  });
    }

    /**
     * Maps each server object to a TCVideoInfo. Missing keys, createUser without "name", or a count
     * that is no number drop only that entry, so the result can be shorter than data.
     */
    private List<TCVideoInfo> jsonArrayToTCVideoInfoList(JSONArray data) {
        List<TCVideoInfo>  list=new ArrayList<TCVideoInfo>();
        for(int i=0;i<data.length();i++) {
            TCVideoInfo tc=new TCVideoInfo();
            try {
                // Every field is read from data.getJSONObject(i) again, and any exception goes
                // straight to the catch before list.add, so a half-filled object is never added.
                // userid and headpic are not set here.
                tc.fileid = data.getJSONObject(i).getString("id");
                tc.frontcover = data.getJSONObject(i).getString("dataCoverUrl");
                tc.title = data.getJSONObject(i).getString("dataFileName");
                tc.playurl = data.getJSONObject(i).getString("videoUrl");
                tc.nickname=data.getJSONObject(i).getJSONObject("createUser").getString("name");
                // Integer.valueOf and Integer.parseInt both throw NumberFormatException for text
                // that is not a number, such as "" or "1.5".
                tc.likeCount=Integer.valueOf(data.getJSONObject(i).getString("dianzan"));
                tc.pinglunshu=Integer.parseInt(data.getJSONObject(i).getString("pinglunshu"));
                tc.fenxiangCount=Integer.parseInt(data.getJSONObject(i).getString("fenxiang"));
                tc.islike=data.getJSONObject(i).getString("isDianzan");
                tc.createTime=data.getJSONObject(i).getString("createDate");
                tc.chanzuanshu=data.getJSONObject(i).getString("chanzuanshu");
                tc.isGuanzhu=data.getJSONObject(i).getString("isGuanzhu");
                // createUser is read a second time here, this time as a whole object. fastjson
                // maps it onto User from its JSON text.
                tc.createUser= com.alibaba.fastjson.JSONObject.parseObject(data.getJSONObject(i).getJSONObject("createUser").toString(),User.class);
                list.add(tc);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Passes the full mVideoList and the tapped position to the player, so the player can move
     * through the other videos. A null nickname is replaced by userid, and a null fileid by an
     * empty string.
     */
    private void startLivePlay(TCVideoInfo item,int position) {
        Intent intent = new Intent(getActivity(), TCVodPlayerActivity.class);
        intent.putExtra("play_url", item.playurl);
        intent.putExtra("pusher_id", item.userid);
        intent.putExtra("pusher_name", item.nickname == null ? item.userid : item.nickname);
        intent.putExtra("pusher_avatar", item.headpic);
        intent.putExtra("cover_pic", item.frontcover);
        intent.putExtra("file_id", item.fileid != null ? item.fileid : "");
        intent.putExtra("txlive_info_list",(Serializable)mVideoList);
        intent.putExtra("timestamp",item.createTime);
        intent.putExtra("txlive_info_position",position);
        startActivityForResult(intent, START_LIVE_PLAY);
    }

    private void initVideoListView() {
        // This list is created only once. Later replies change its contents but never replace the
        // reference the adapter was built with.
        mVideoList = new ArrayList<TCVideoInfo>();
        mUGCListViewAdapter=new VideoListAdapter(R.layout.listview_ugc_item,mVideoList);
          //Recycler View
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRvVideoList.setLayoutManager(layoutManager);
        mRvVideoList.addItemDecoration(new DividerGridItemDecoration( getActivity() ));
        mRvVideoList.setAdapter(mUGCListViewAdapter);
        mUGCListViewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The try also catches an index outside the list, for example when the list has
                // been cleared by a refresh between the layout pass and the tap.
                try {
                    //防止快速点击
                if (0 == mLastClickTime || System.currentTimeMillis()-mLastClickTime > 1000) {
                    TCVideoInfo item = mVideoList.get(position);
                    if (item == null) {
                        Log.e(TAG, "live list item is null at position:" + position);
                        return;
                    }
                    startLivePlay(item,position);
                }
                mLastClickTime = System.currentTimeMillis();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mUGCListViewAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                 // A long-press opens a yes/no dialog, and only the positive button goes on to
                 // delete. Returning true consumes the long-press, so no click fires after it.
                 new MaterialDialog.Builder(getActivity())
                        .title("确认")
                        .content("是否要删除视频?")
                        .positiveText("是")
                        .negativeText("否")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // position is the one captured at the long-press, and it is used
                                // to look up the id when the user confirms.
                                String  videoId =mVideoList.get(position).fileid;
                                delVideo(videoId,position);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });
        mUGCListViewAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: after a full first page of 20 items, scrolling to the end asks for page
                // 2. The existing 20 stay and the new items are added after them.
                pageNo+=1;
                reloadLiveList();
            }
        }, mRvVideoList);
        // The list is still empty at this point, so the empty view shows until the first
        // successful reply hides it.
        mEmptyView.setVisibility((mUGCListViewAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
    }

    public class VideoListAdapter extends BaseQuickAdapter<TCVideoInfo,BaseViewHolder>{

        public VideoListAdapter(int layoutResId, List<TCVideoInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TCVideoInfo data) {
            String cover = data.frontcover;
            ImageView ivCover = (ImageView) helper.getView(R.id.cover);
            ImageView ivAvatar = (ImageView) helper.getView(R.id.avatar);
            if (TextUtils.isEmpty(cover)) {
                helper.setImageResource(R.id.cover,R.drawable.bg_ugc);
            } else {
                RequestManager req = Glide.with(getActivity());
                req.load(cover).placeholder(R.drawable.bg_ugc).into(ivCover);
            }
            TCUtils.showPicWithUrl(getActivity(), ivAvatar, data.headpic, R.drawable.face);

            // A nickname that is empty or is the literal text "null" is replaced by userid. Either
            // value goes through TCUtils.getLimitString with 10.
            if (TextUtils.isEmpty(data.nickname) || "null".equals(data.nickname)) {
                helper.setText(R.id.host_name,TCUtils.getLimitString(data.userid, 10));
            } else {
                helper.setText(R.id.host_name,TCUtils.getLimitString(data.nickname, 10));
            }

            // createTime is turned into a timestamp and then into relative text. If parsing fails,
            // the 0 it returns is measured from the epoch and shows as a large number of days.
            helper.setText(R.id.create_time,generateTimeStr(convertTimeToLong(data.createTime)));
            helper.setText(R.id.review_status,data.chanzuanshu);
        }
    }
    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss in the device's default time zone. Any failure,
     * including null or another format, is caught and gives 0.
     */
    public static Long convertTimeToLong(String time) {

        Long millionSeconds = 0l;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            millionSeconds = date.getTime();
            //毫秒

        } catch (Exception e) {
            e.printStackTrace();
        }

        return millionSeconds;
    }
    /**
     * Sorts the elapsed seconds into buckets. Example: 150 s gives 150/60 = 2, so "2分钟前". 7200 s
     * gives 2 "小时前", and 172800 s gives 2 "天前". Anything under 60 s, or a negative difference from
     * a timestamp in the future, stays "刚刚".
     */
    public String generateTimeStr(long timestamp){
        /** 刚刚 */
        String result = "刚刚";
        long timeDiff = System.currentTimeMillis()-timestamp;
        long timeDistanceinSec = timeDiff/1000;
        if(timeDistanceinSec>=60 && timeDistanceinSec<60*60){
            /** 1小时以内 */
            result = String.format(Locale.CHINA,"%d",timeDistanceinSec/60)+"分钟前";
        }else if(timeDistanceinSec>=60*60 && timeDistanceinSec<60*60*24){
            /** 1小时到1天 */
            result = String.format(Locale.CHINA,"%d",timeDistanceinSec/60/60)+"小时前";
        }else if(timeDistanceinSec>=60*60*24){
            result = String.format(Locale.CHINA,"%d",timeDistanceinSec/60/60/24)+"天前";
        }
        return result;
    }

    /**
     * Asks the server to delete the video by its id. On success the first entry with that fileid
     * is removed from mVideoList and the grid is redrawn. On failure the error is only logged,
     * with a toast for status 0, and the list is left as it was.
     */
    private void delVideo(final String videoId, final int position) {
        TCApplication.getApplication().getMyOkHttp().post()
                .url("https://api.example:8443/sheding/delVideo")
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token",TCApplication.getApplication().getToken())
                .addParam("videoId", videoId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(getActivity(),response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            }else{
                                ToastUtils.showShort("删除视频成功");
                                // The item is looked up by videoId, since the list may have been
                                // reloaded since the long-press.
                                for (int i = 0; i < mVideoList.size(); i++) {
                                    if (TextUtils.equals(mVideoList.get(i).fileid, videoId)) {
                                        mVideoList.remove(i);
                                        break;
                                    }
                                }
                                // The adapter is redrawn whether or not an entry with a matching
                                // id was found.
                                mUGCListViewAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        // A reply whose top level is a JSON array is only logged and removes
                        // nothing from the list.
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger. e(statusCode+":"+error_msg);
                        if(statusCode==0){
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }
}
