/*
 * Shows the users the signed-in account has invited as a paged list and lets the viewer follow or
 * unfollow each one. onCreate builds the views, prepares an empty view and requests page 1.
 * loadData's handler appends the parsed User rows to userList, which the adapter renders directly.
 * Load-more raises pageNo before calling loadData, and failed replies step it back. Tapping a row
 * opens that user's profile with a userId extra. The follow button calls guanzhuUser or
 * delGuanzhuUser, whose handlers flip the row's flag and adjust a follow count kept in
 * preferences.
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
 * 已邀请好友
 */

public class AlreadyInvitedActivity extends BaseFragmentActivity {

    private UserAdapter mAdapter;
    private ImageView ivBack;
    private TextView textHeaderTitle;
    private RecyclerView recyclerView;
    private MyOkHttp myOkHttp;
    private View noDataView;


    /**
     * The adapter renders this same list object, so handlers change it in place and then call
     * notifyDataSetChanged; replacing it with a new list would leave the adapter showing the old
     * one.
     */
    private List<User> userList = new ArrayList<>();
    /**
     * Page number sent with each list request: it starts at 1, grows by one per load-more and is
     * stepped back when a request fails.
     */
    private int pageNo = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_list);
        myOkHttp = TCApplication.getApplication().getMyOkHttp();
        // initView must run first, because getEmptyView inflates against the RecyclerView's parent
        // and loadData's handlers use mAdapter.
        initView();
        getEmptyView();
        loadData();
    }



    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        textHeaderTitle = (TextView) findViewById(R.id.textHeaderTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        textHeaderTitle.setText("已邀请好友");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlreadyInvitedActivity.this.finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UserAdapter(R.layout.item_user, userList);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index userList directly, which lines up because the adapter holds that
                // same list.
                String userId = userList.get(position).getId();
                Intent intent = new Intent(AlreadyInvitedActivity.this, OtherUserInfoActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A flag of "1" means already followed; any other value, null included, is treated
                // as not followed.
                String isWatch = userList.get(position).getIsGuanzhu();
                String userId = userList.get(position).getId();
                switch (view.getId()) {
                    case R.id.btn_watch:
                        if (TextUtils.equals(isWatch, "1")) { // 已关注
                            delGuanzhuUser(userId, position);
                        } else {
                            // The target is compared with the signed-in user's id, so tapping
                            // follow on one's own row only shows a toast and sends no request.
                            if (TextUtils.equals(userId, TCApplication.getApplication().getUserId_2())) {
                                ToastUtils.showShort("不能关注自己");
                            } else {
                                guanzhuUser(userId, position);
                            }
                        }
                        break;
                }
            }
        });
        // Load-more asks for the next page, and its rows are appended to userList rather than
        // replacing it.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request goes out; the failure paths in loadData lower it
                // again.
                pageNo++;
                loadData();
            }
        }, recyclerView);
    }

    @SuppressLint("RestrictedApi")
    public void getEmptyView() {
        // The RecyclerView's parent is passed only for layout params and the view is not attached;
        // it appears once loadData hands it to setEmptyView.
        noDataView = getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup)recyclerView.getParent(), false);
        LinearLayout layout = (LinearLayout) noDataView.findViewById(R.id.layout_refresh);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view's refresh area asks for page 1 again.
                pageNo = 1;
                loadData();
            }
        });
    }



    private void loadData() {
        // Sends the current user id, token and pageNo. The request is tagged with this activity.
        String url = "https://app.example:8443/sheding/queryMyTuijian";
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("pageNo", String.valueOf(pageNo))
                .tag(this)
                .enqueue(new JsonResponseHandler() {


                    @Override
                    public void onSuccess(final int statusCode, JSONObject response) {
                        if (this != null) {
                            try {
                                // A reply the server marks as not OK shows its msg text, undoes a
                                // load-more's page step and marks the footer failed; if msg is
                                // missing, getString throws and the catch below only prints the
                                // trace.
                                if (!HttpHelper.isRespenseOk(AlreadyInvitedActivity.this, response)) {
                                    ToastUtils.showShort(response.getString("msg"));
                                    if (pageNo > 1) {
                                        pageNo--;
                                    }
                                    mAdapter.loadMoreFail();
                                } else {
                                    JSONArray data = response.getJSONArray("data");
                                    if (data != null) {
                                        // The empty view is set only when this page is empty and
                                        // no rows are loaded yet. An empty later page falls to the
                                        // else branch, adds nothing and, since 0 is below 20, ends
                                        // load-more.
                                        if (data.length() == 0 && userList.size() == 0) {
                                            mAdapter.setEmptyView(noDataView);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            // The org.json array is turned back into text so
                                            // fastjson can map each element onto User.
                                            List<User> resultlist = new ArrayList<>(com.alibaba.fastjson.JSONArray.parseArray(data.toString(), User.class));
                                            userList.addAll(resultlist);
                                            mAdapter.notifyDataSetChanged();
                                            // A page shorter than 20 rows ends load-more. For
                                            // example, 13 rows calls loadMoreEnd, while a full 20
                                            // calls loadMoreComplete so scrolling down can ask for
                                            // the next page.
                                            if (resultlist.size() < 20) {
                                                mAdapter.loadMoreEnd();
                                            } else {
                                                mAdapter.loadMoreComplete();
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        // A bare array reply adds no rows here; it only releases the load-more
                        // footer.
                        mAdapter.loadMoreComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Marks the load-more footer as failed and steps pageNo back, so a retry
                        // asks for the same page. Existing rows stay as they are.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        mAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * Binds one User per row: name, sign, avatar and a follow button whose text depends on the
     * follow flag.
     */
    public class UserAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

        public UserAdapter(int layoutResId, List<User> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, User data) {
            String name = data.getName();
            String sign = data.getSign();
            String isWatch = data.getIsGuanzhu();
            // The photo field holds a path that is appended to the server base to form the avatar
            // URL.
            String photo = "https://app.example:8443/sheding/" + data.getPhoto();

            boolean isGuanzhu = false;
            if (TextUtils.equals(isWatch, "1")) {
                isGuanzhu = true;
            }
            final CircleImageView userIcon = (CircleImageView) helper.getView(R.id.userinfo_icon);
            // Registering btn_watch here is what routes its taps to the item-child listener set in
            // initView.
            helper.setText(R.id.tv_username, name).setText(R.id.tv_sign, sign)
                    .addOnClickListener(R.id.btn_watch)
                    .setText(R.id.btn_watch, isGuanzhu ? "已关注" : "关注");
            // Disk caching is off, so a bind that misses Glide's memory cache fetches the avatar
            // again; thumbnail(0.2f) first shows a copy at a fifth of the full size.
            Glide.with(AlreadyInvitedActivity.this)
                    .load(photo)
                    .placeholder(R.drawable.face)
                    .error(R.drawable.face)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .thumbnail(0.2f)
                    // Bound to the view, so a reused row cancels the load it held before and
                    // shows the placeholder and error drawables.
                    .dontAnimate()
                    .into(userIcon);
        }
    }



    /**
     * 关注用户
     *
     * @param guanzhuUserId
     */
    private void guanzhuUser(String guanzhuUserId, final int position) {
        String url = "https://app.example:8443/sheding/guanzhuUser";

        TCApplication.getApplication().getMyOkHttp().post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("guanzhuUserId", guanzhuUserId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(AlreadyInvitedActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // The row captured at tap time is flagged as followed only after
                                // the server accepts, and the button text changes when the adapter
                                // rebinds.
                                userList.get(position).setIsGuanzhu("1");
                                mAdapter.notifyDataSetChanged();
                                // 修改本地关注数量
                                String watch = PrefsUtil.getString(AlreadyInvitedActivity.this, "userInfo", "watch", "");
                                // A missing stored count is read as 0 before one is added. For
                                // example, a stored "4" becomes "5" and an empty value becomes
                                // "1".
                                if (TextUtils.isEmpty(watch)) {
                                    watch = "0";
                                }
                                int count = Integer.parseInt(watch);
                                count++;
                                PrefsUtil.setString(AlreadyInvitedActivity.this, "userInfo", "watch", String.valueOf(count));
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
                        // Only status 0 gets a timeout toast; other failures are just logged, and
                        // the row keeps its flag.
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }

    /**
     * 取消关注
     *
     * @param guanzhuUserId
     */
    private void delGuanzhuUser(String guanzhuUserId, final int position) {
        String url = "https://app.example:8443/sheding/delGuanzhuUser";

        TCApplication.getApplication().getMyOkHttp().post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("guanzhuUserId", guanzhuUserId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(AlreadyInvitedActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // Mirrors guanzhuUser: the row is flagged "0" and the stored count
                                // drops by one, so "5" becomes "4".
                                userList.get(position).setIsGuanzhu("0");
                                mAdapter.notifyDataSetChanged();

                                // 修改本地关注数量
                                String watch = PrefsUtil.getString(AlreadyInvitedActivity.this, "userInfo", "watch", "");
                                if (TextUtils.isEmpty(watch)) {
                                    watch = "0";
                                }
                                int count = Integer.parseInt(watch);
                                count--;
                                PrefsUtil.setString(AlreadyInvitedActivity.this, "userInfo", "watch", String.valueOf(count));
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


}
