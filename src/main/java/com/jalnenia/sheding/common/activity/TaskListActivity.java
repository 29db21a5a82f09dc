/*
 * Shows two four-column grids of tasks loaded from the server, lets the user open a task, and lets
 * the user share an invite link. onCreate builds the share board, binds the views and wires each
 * adapter to its backing list. It then fires two independent POST requests, and each response's
 * JSON "data" array is appended to its list and redrawn. Tapping the task named "邀请好友" opens the
 * share board; any other task in the first grid opens ActivationValidationActivity. The board
 * either copies the referral URL to the clipboard or shares a web card through the Umeng SDK, with
 * CustomShareListener toasting each outcome.
 */
package com.jalnenia.sheding.common.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.tsy.sdk.myokhttp.builder.PostBuilder;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListActivity extends BaseFragmentActivity {
    private static final String TAG = "TCLiveListFragment";
    private int mPullIndex;
    public static final int START_LIVE_PLAY = 100;
    /**
     * Backing list of the first grid, created in initTaskListView and handed by reference to
     * TaskAdapter, so appending here and notifying the adapter is enough to refresh the grid.
     */
    private List<JSONObject> mTaskList;
    /**
     * Backing list of the second grid, created with the field, and shared by reference with
     * XsTaskAdapter in the same way as mTaskList.
     */
    private List<JSONObject> xsTaskList = new ArrayList<>();
    private TaskAdapter mTaskAdapter = null;
    private XsTaskAdapter mXsTaskAdapter = null;
    private ImageView ivBack;

    private RecyclerView mRvTaskList;
    private RecyclerView recyclerXs;
    //分享相关
    private ShareAction mShareAction;

    /**
     * One listener instance reused by every platform share started from the board; the copy-link
     * button bypasses it.
     */
    private UMShareListener mShareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tasklist);
        // Only builds the ShareAction; it runs before the views are bound because the first grid's
        // click handler calls mShareAction.open().
        initShare();
        mRvTaskList=(RecyclerView)findViewById(R.id.main_rv_video_list);
        recyclerXs = (RecyclerView) findViewById(R.id.recycler_xs);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before the two reloads, because it creates mTaskList and both adapters, which
        // the response handlers append to and refresh.
        initTaskListView();
        reloadTaskList();
        reloadXsTask();

    }

    private void initTaskListView() {
        mTaskList = new ArrayList<JSONObject>();

        mTaskAdapter = new TaskAdapter(R.layout.listview_task_item, mTaskList);
          // Span count 4 with vertical orientation: items fill four columns left to right and the
          // grid scrolls downward.
          RecyclerView.LayoutManager layoutManager=new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL);

        mRvTaskList.setLayoutManager(layoutManager);
        mRvTaskList.setAdapter(mTaskAdapter);

        mTaskAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A task missing "taskname", "id", "qrcode" or "lxhm" throws JSONException here,
                // so nothing opens for that tap and only a stack trace is printed.
                try {
                    //点击过快时什么都不做
                    if(0==mLastClickTime || System.currentTimeMillis()-mLastClickTime>1000){
                        // The share board is chosen by exact match on the display name, not by id.
                        if(TextUtils.equals((mTaskList.get(position)).getString("taskname"),"邀请好友")){
                            mShareAction.open();
                        }else{
                            // Each of the three extras is read with getString, which throws if the
                            // key is absent, so the activity starts only when all three exist.
                            Intent intent=new Intent(TaskListActivity.this,ActivationValidationActivity.class);
                            intent.putExtra("id",(mTaskList.get(position)).getString("id"));
                            intent.putExtra("qrcode",(mTaskList.get(position)).getString("qrcode"));
                            intent.putExtra("lxhm",(mTaskList.get(position)).getString("lxhm"));
                            startActivity(intent);
                        }
                    }
                    // Set on every tap, ignored ones included, so the window counts from the
                    // latest tap: taps at 5000, 5600 and 6400 ms act only on the first, since each
                    // later one is under 1000 ms after its predecessor.
                    mLastClickTime = System.currentTimeMillis();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The second grid reuses the first grid's item layout but gets no click listener, so
        // tapping its items does nothing.
        mXsTaskAdapter = new XsTaskAdapter(R.layout.listview_task_item, xsTaskList);
        RecyclerView.LayoutManager xsLayoutManager=new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL);
        recyclerXs.setLayoutManager(xsLayoutManager);
        recyclerXs.setAdapter(mXsTaskAdapter);

    }

    /**
     * Time of the latest tap in milliseconds from System.currentTimeMillis; it is read and written
     * only by the first grid's click handler.
     */
    private long mLastClickTime=0;
    private void initShare() {
        // Reads "auto_id" from the "userInfo" preferences, defaulting to an empty string; it is
        // appended to the share description as the invite code.
        String autoId=PrefsUtil.getString(this,"userInfo","auto_id","");
        // Built once from the application's user id; both strings are final so the board callback
        // below can capture them.
        final String shareUrl="https://api.video-app.example:8443/sheding/tuijianpage?userId="+TCApplication.getApplication().getUserId_2();
        final String title ="下载多奇视频，填写我的邀请码"+autoId;

        mShareListener=new CustomShareListener(this);
        // The board shows four platform buttons plus the custom "复制链接" button; the callback tells
        // buttons apart by their label text in mShowWord.
        mShareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("复制链接", "复制链接", "umeng_socialize_copyurl", "umeng_socialize_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                if (snsPlatform.mShowWord.equals("复制文本")) {
                    Toast.makeText(TaskListActivity.this, "复制文本按钮", Toast.LENGTH_LONG).show();
                } else if (snsPlatform.mShowWord.equals("复制链接")) {
                    // Copying puts the URL on the clipboard as plain text and toasts "链接已复制"; no
                    // share request is made, so mShareListener is not called for this button.
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    Logger.d(shareUrl);
                    ClipData mClipData = ClipData.newPlainText("Label", shareUrl);
                    cm.setPrimaryClip(mClipData);
                    ToastUtils.showShort("链接已复制");

                } else {
                    // Any other button shares a web card holding the referral URL, a fixed title,
                    // the invite-code description and the app logo, through a new ShareAction
                    // aimed at the tapped platform.
                    UMWeb web = new UMWeb(shareUrl);
                    web.setTitle("多奇视频");   // 标题
                    web.setDescription(title);// 描述
                    web.setThumb(new UMImage(TaskListActivity.this, R.mipmap.ic_logo));

                    new ShareAction(TaskListActivity.this)
                            .withMedia(web)
                            .setPlatform(share_media)
                            .setCallback(mShareListener)
                            .share();
                }
            }

        });
    }
    private void reloadTaskList(){
        // Posts the user id and token; the request is tagged with this activity, and its result
        // arrives in one of the handlers below.
        PostBuilder postBuilder = TCApplication.getApplication().getMyOkHttp().post();
        postBuilder.url("https://api.video-app.example:8443/sheding/queryAppTaskList")
                .addParam("user_id",TCApplication.getApplication().getUserId_2())
                .addParam("token",TCApplication.getApplication().getToken())
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // HttpHelper.isRespenseOk decides success; on failure the server's
                            // "msg" is toasted, and if "msg" is absent the JSONException is caught
                            // and nothing is shown.
                            Boolean isResOk = HttpHelper.isRespenseOk(TaskListActivity.this,response);
                            if(!isResOk){
                                ToastUtils.showShort(response.getString("msg"));
                            }else{
                                JSONArray data = response.getJSONArray("data");
                                List<JSONObject> resultList = jsonArrayToList(data);
                                // Appends rather than replaces, so the list is never cleared
                                // between responses.
                                mTaskList.addAll(resultList);
                                // Hands the same list the adapter already holds back to it, then
                                // forces a full redraw.
                                mTaskAdapter.setNewData(mTaskList);
                                mTaskAdapter.notifyDataSetChanged();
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
                        Logger.e(statusCode+":"+error_msg);
                        // Status 0 is reported to the user as a timeout; every other failure is
                        // only logged.
                        if(statusCode==0){
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }
    /**
     * Same flow as reloadTaskList, but against the new-user task endpoint, and it feeds xsTaskList
     * and mXsTaskAdapter.
     */
    private void reloadXsTask(){
        PostBuilder postBuilder = TCApplication.getApplication().getMyOkHttp().post();
        postBuilder.url("https://api.video-app.example:8443/sheding/queryNewUserTask")
                .addParam("user_id",TCApplication.getApplication().getUserId_2())
                .addParam("token",TCApplication.getApplication().getToken())
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            Boolean isResOk = HttpHelper.isRespenseOk(TaskListActivity.this,response);
                            if(!isResOk){
                                ToastUtils.showShort(response.getString("msg"));
                            }else{
                                JSONArray data = response.getJSONArray("data");
                                List<JSONObject> resultList = jsonArrayToList(data);
                                xsTaskList.addAll(resultList);
                                mXsTaskAdapter.setNewData(xsTaskList);
                                mXsTaskAdapter.notifyDataSetChanged();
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
                        Logger.e(statusCode+":"+error_msg);
                        if(statusCode==0){
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }
    /**
     * Copies the array's objects in order; an element that is not an object is skipped with a
     * stack trace, so [{…}, 5, {…}] yields two entries. An empty array yields an empty list.
     */
    private List<JSONObject> jsonArrayToList(JSONArray data){
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                list.add(data.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Binds one task item of the first grid: icon, task name and reward text.
     */
    public class TaskAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {


        public TaskAdapter(int layoutResId, List<JSONObject> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject data) {
            try {
                // Every "|" is stripped from the icon path before the server base is prefixed,
                // e.g. "|/img/a.png" becomes base + "/img/a.png".
                String cover = "https://api.video-app.example:8443"+data.getString("icon").replace("|","");
                ImageView ivCover= helper.getView(R.id.icon);
                TextView taskname=helper.getView(R.id.taskname);
                TextView reward=helper.getView(R.id.reward);

                if(!TextUtils.isEmpty(cover)){
                    // Glide is bound to the activity, so image loads follow the activity's
                    // lifecycle.
                    RequestManager req = Glide.with(TaskListActivity.this);
                    req.load(cover).into(ivCover);
                }
                taskname.setText(data.getString("taskname"));
                // The reward is wrapped as "加" + value + "奇点", e.g. a reward of "10" shows
                // "加10奇点".
                reward.setText("加"+data.getString("reward")+"奇点");

            } catch (JSONException e) {
                // A missing field stops binding at that point, so the views set after it keep
                // whatever they showed before.
                e.printStackTrace();
            }
        }
    }
    /**
     * Binds one item of the second grid: name, completion state instead of a reward, and an icon
     * chosen by name.
     */
    public class XsTaskAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public XsTaskAdapter(int layoutResId, List<JSONObject> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject data) {
            try {
                ImageView ivCover= helper.getView(R.id.icon);
                TextView taskname=helper.getView(R.id.taskname);
                TextView reward=helper.getView(R.id.reward);

                // getInt throws if "isWancheng" is missing, which skips the rest of this row's
                // binding.
                int isWancheng=data.getInt("isWancheng");
                String name=data.getString("name");
                String title;
                // Only the value 1 counts as done; 0 or any other number shows "未完成".
                if (isWancheng == 1){
                    title="已完成";
                }else{
                    title="未完成";
                }
                taskname.setText(name);
                reward.setText(title);
                // Only these two names get a dedicated icon; for any other name the image view is
                // left unchanged.
                if(TextUtils.equals(name,"首次分享")){
                    ivCover.setImageResource(R.mipmap.icon_share_task);
                }else if(TextUtils.equals(name,"首次点赞")){
                    ivCover.setImageResource(R.mipmap.icon_dianzan_task);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // forward the result to the Umeng share SDK
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Reports share outcomes as toasts; it holds the activity only through a WeakReference, so the
     * listener does not keep the activity reachable.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<TaskListActivity> mActivity;

        private CustomShareListener(TaskListActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The favorite target is matched by enum name and checked first, so it gets its own
            // toast.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                ToastUtils.showShort("微信收藏成功");
            }else{
                // Platforms in this exclusion list get no toast; among the rest, only the five
                // handled below toast, and any other platform stays silent.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    if(platform == SHARE_MEDIA.WEIXIN){

                        ToastUtils.showShort("分享 微信 成功");

                    }else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){

                        ToastUtils.showShort("分享 微信朋友圈 成功");

                    }else if(platform == SHARE_MEDIA.SINA){

                        ToastUtils.showShort("分享 新浪微博 成功");

                    }else if(platform == SHARE_MEDIA.QQ){

                        ToastUtils.showShort("分享 QQ 成功");

                    }else if(platform == SHARE_MEDIA.QZONE){

                        ToastUtils.showShort("分享 QQ空间 成功");

                    }
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Mirrors onResult with failure messages; the Throwable is neither logged nor shown.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                ToastUtils.showShort("微信收藏失败");
            }else{
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    if(platform == SHARE_MEDIA.WEIXIN){
                        ToastUtils.showShort("分享 微信 失败");
                    }else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
                        ToastUtils.showShort("分享 微信朋友圈 失败");
                    }else if(platform == SHARE_MEDIA.SINA){
                        ToastUtils.showShort("分享 新浪微博 失败");
                    }else if(platform == SHARE_MEDIA.QQ){
                        ToastUtils.showShort("分享 QQ 失败");
                    }else if(platform == SHARE_MEDIA.QZONE){
                        ToastUtils.showShort("分享 QQ空间 失败");
                    }
                }
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation toasts the same message whatever the platform, and also logs it.
            ToastUtils.showShort("取消分享");
            Logger.d("取消分享");
        }
    }
}
