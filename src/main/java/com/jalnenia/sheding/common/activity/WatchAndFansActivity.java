/*
 * Shows a paged list of users who are either followed by, or following, the user whose id arrives
 * in the launching Intent, with follow and unfollow buttons on each row. onCreate reads the
 * extras, builds the views, prepares the empty view and requests page 1. Each response appends
 * rows to userList, which the adapter shares, and the page size decides whether more can load. The
 * follow and unfollow calls flip a row's flag in place by list position and adjust a locally
 * stored following count. They do not reload the list.
 */
package com.jalnenia.sheding.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.bean.User;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注  我的粉丝
 */

public class WatchAndFansActivity extends BaseFragmentActivity {

    private RecyclerView recyclerView;
    private ImageView ivBack;
    private TextView textHeaderTitle;
    private UserAdapter mAdapter;
    /**
     * The backing list is shared with the adapter: every load appends to it and each follow change
     * edits an element in place, so the two must stay the same object.
     */
    private List<User> userList=new ArrayList<>();
    private MyOkHttp myOkHttp;
    /**
     * Sent unchanged as the "type" parameter of the list request, and also used to choose the
     * header title.
     */
    private String type="";  //1:我的关注   其他：我的粉丝
    private String queryUserId="";  //查看用户的id
    /**
     * 1-based page sent to the server; raised before each load-more request and lowered again when
     * a request fails, so a retry asks for the same page.
     */
    private int pageNo = 1;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_list);
        myOkHttp= TCApplication.getApplication().getMyOkHttp();
        // initData must run before initView because the title depends on type. initView must run
        // before getEmptyView, which inflates against the RecyclerView's parent. The empty view
        // must exist before loadData's response may need it.
        initData();
        initView();
        getEmptyView();
        loadData();
    }

    private void initData() {
        //点击的哪个标签的跳转的
        Intent intent=getIntent();
         // Either extra can be null if the caller did not supply it; TextUtils.equals then treats
         // a null type as "not 1", so the title becomes 粉丝.
         type=intent.getStringExtra("type");
        //点击的用户id
        queryUserId=intent.getStringExtra("id");

    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        textHeaderTitle = findViewById(R.id.textHeaderTitle);
        recyclerView = findViewById(R.id.recycler_view);

        if(TextUtils.equals(type,"1")){
            textHeaderTitle.setText("关注");
        //粉丝
        }else{
            textHeaderTitle.setText("粉丝");
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UserAdapter(R.layout.item_user, userList);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String userId=userList.get(position).getId();
                Intent intent=new Intent(WatchAndFansActivity.this, OtherUserInfoActivity.class);
                // Brings an existing profile screen to the front instead of stacking a new one, so
                // moving between lists and profiles does not pile up copies.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("userId",userId);
                startActivity(intent);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The flag and id are read from the shared list at the clicked position, and that
                // same position is later used to update the row after the request.
                String isWatch=userList.get(position).getIsGuanzhu();
                String userId=userList.get(position).getId();
                switch (view.getId()) {
                    case R.id.btn_watch:
                        // "1" means the listed user is currently followed, so the button
                        // unfollows; any other value, including null, leads to a follow attempt.
                        if(TextUtils.equals(isWatch,"1")){
                            delGuanzhuUser(userId,position);
                        }else{
                            // Follows of the current user's own id are refused locally with a
                            // toast. convert also hides the button on that row, so this mostly
                            // covers a mismatch in the id strings.
                            if (TextUtils.equals(userId, TCApplication.getApplication().getUserId_2())){
                                ToastUtils.showShort("不能关注自己");
                            }else{
                                guanzhuUser(userId,position);
                            }
                        }

                        break;
                }
            }
        });

        // Each load-more request asks for the next page, whose results are appended to userList.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo++;
                loadData();
            }
        }, recyclerView);

    }

    @SuppressLint("RestrictedApi")
    public void getEmptyView(){
        // Inflated with attachToRoot false, so it is not added to the layout here; the adapter
        // only shows it when loadData calls setEmptyView.
        noDataView = getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        LinearLayout layout = noDataView.findViewById(R.id.layout_refresh);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's refresh area retries the query from the first page.
                pageNo = 1;
                loadData();
            }
        });
    }

    private void loadData(){
        // Every page goes to the same endpoint. The page, list type and queried user decide which
        // slice of users comes back.
        String url = "https://server.example:8443/app/queryGuanzhuUser";
        myOkHttp.post()
                .url(url)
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
                            if (this!=null) {
                                if (!HttpHelper.isRespenseOk(WatchAndFansActivity.this, response)) {
                                    ToastUtils.showShort(response.getString("msg"));
                                    // A rejected load-more undoes the page increment so the next
                                    // attempt repeats it; page 1 is never lowered below 1.
                                    if (pageNo > 1) {
                                        pageNo--;
                                    }
                                    mAdapter.loadMoreFail();
                                } else {
                                    JSONArray data = response.getJSONArray("data");
                                    if (data != null) {
                                        // The empty view is used only when this page is empty and
                                        // nothing has been loaded yet. An empty later page goes to
                                        // the else branch, adds nothing, and is below 20 in size,
                                        // so loading ends.
                                        if (data.length() == 0 && userList.size() == 0) {
                                            mAdapter.setEmptyView(noDataView);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            // The org.json array is turned back into text and
                                            // parsed with fastjson into User objects, because the
                                            // adapter works on typed beans.
                                            List<User> resultlist = new ArrayList<>(com.alibaba.fastjson.JSONArray.parseArray(data.toString(), User.class));
                                            userList.addAll(resultlist);
                                            mAdapter.notifyDataSetChanged();

                                            // A page shorter than 20 is taken as the last one. For
                                            // example, 15 results call loadMoreEnd and stop
                                            // further requests, while exactly 20 keeps load-more
                                            // enabled, even if the next page then turns out empty.
                                            if (resultlist.size() < 20) {
                                                mAdapter.loadMoreEnd();
                                            } else {
                                                mAdapter.loadMoreComplete();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body is reported to the adapter as a failed load. Unlike
                            // the server-rejection path, pageNo is not lowered here.
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        // An array-shaped body is not parsed; it only clears the adapter's loading
                        // state.
                        mAdapter.loadMoreComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Marks the load as failed so the adapter can offer another attempt, which
                        // asks for the same page.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        mAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * 关注用户
     */
    private void guanzhuUser(final String userId, final int position){
        String url = "https://server.example:8443/app/guanzhuUser";
        TCApplication.getApplication().getMyOkHttp().post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("guanzhuUserId", userId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(WatchAndFansActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // The row is marked followed in place by position, with no reload;
                                // this assumes the list has not been reordered or cleared since
                                // the click.
                                userList.get(position).setIsGuanzhu("1");
                                mAdapter.notifyDataSetChanged();
                                // The following count is kept as a string in the "userInfo"
                                // preferences. Missing or empty counts as 0, so the first follow
                                // stores "1".
                                String watch= PrefsUtil.getString(WatchAndFansActivity.this,"userInfo","watch","");
                                if (TextUtils.isEmpty(watch))watch="0";
                                int mWatch=Integer.parseInt(watch);
                                mWatch+=1;
                                PrefsUtil.setString(WatchAndFansActivity.this,"userInfo","watch",String.valueOf(mWatch));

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
                        // A status of 0 is treated as a timeout and toasted; other failures are
                        // only logged.
                        if (statusCode==0){
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }


    /**
     * 取消关注
     */
    private void delGuanzhuUser(final String userId, final int position){
        String url = "https://server.example:8443/app/delGuanzhuUser";
        TCApplication.getApplication().getMyOkHttp().post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("guanzhuUserId", userId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(WatchAndFansActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // Mirrors guanzhuUser: the row flag is cleared in place and the
                                // stored count is lowered by one. An empty stored value becomes 0
                                // and then "-1".
                                userList.get(position).setIsGuanzhu("0");
                                mAdapter.notifyDataSetChanged();
                                String watch= PrefsUtil.getString(WatchAndFansActivity.this,"userInfo","watch","");
                                if (TextUtils.isEmpty(watch))watch="0";
                                int mWatch=Integer.parseInt(watch);
                                mWatch-=1;
                                PrefsUtil.setString(WatchAndFansActivity.this,"userInfo","watch",String.valueOf(mWatch));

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
                        // As in guanzhuUser, only status 0 gets a toast.
                        if (statusCode==0){
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the value getIntent returns; type and queryUserId keep what initData read
        // in onCreate, and the list is not reloaded here.
        setIntent(intent);
    }


    /**
     * Inner class so rows can reach the activity for Glide and the current user id; it renders the
     * same list object that loadData fills.
     */
    public class UserAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

        public UserAdapter(int layoutResId, List<User> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, User data) {
            String name = data.getName();
            String sign = data.getSign();
            String isWatch = data.getIsGuanzhu();
            // The server returns a relative photo path, which is joined onto the fixed host
            // prefix. An empty path still produces a request, which falls back to the error
            // drawable.
            String photo = "https://server.example:8443/app/"+data.getPhoto();
            boolean isGuanzhu = false;
            // Only the exact string "1" counts as followed; null or any other value shows the 关注
            // label.
            if (TextUtils.equals(isWatch, "1"))isGuanzhu = true;

            final CircleImageView userIcon = (CircleImageView) helper.getView(R.id.userinfo_icon);

            // Registering btn_watch as a child click routes its taps to onItemChildClick instead
            // of the row click; the button is hidden on the current user's own row.
            helper.setText(R.id.tv_username, name)
                    .setText(R.id.tv_sign, sign)
                    .addOnClickListener(R.id.btn_watch)
                    .setVisible(R.id.btn_watch,!TextUtils.equals(data.getId(), TCApplication.getApplication().getUserId_2()))
                    .setText(R.id.btn_watch,isGuanzhu?"已关注":"关注");

            // Photos skip the disk cache and first show a 20%-size thumbnail, with the face
            // drawable both while loading and on error.
            Glide.with(WatchAndFansActivity.this)
                    .load(photo)
                    .placeholder(R.drawable.face)
                    .error(R.drawable.face)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .thumbnail(0.2f)
                    // Bound to the view, so a reused row cancels the load it held before.
                    .dontAnimate()
                    .into(userIcon);
        }

    }
}
