/*
 * Shows a paged list of the current user's coin records in a RecyclerView, with pull-to-refresh
 * and scroll-to-load-more. Each load posts the user id, token and pageNo to queryCoinList. The
 * reply's data array is parsed into QBRecordBean items, which replace the list on page 1 and are
 * appended on later pages. pageNo is shared state: load-more raises it, pull-to-refresh and a tap
 * on the empty view set it back to 1, and a failed reply steps it back. The inner adapter turns
 * each record's type code into a label and shows the record's date and coin count.
 */
package com.jalnenia.sheding.common.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.bean.QBRecordBean;
import com.jalnenia.sheding.utils.HttpHelper;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.builder.PostBuilder;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Info：圾币明细
 */
public class QBListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView ivBack;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The adapter is given this list, so the reply handler changes the rows by editing this list
     * and then calling notifyDataSetChanged.
     */
    private List<QBRecordBean> dataList = new ArrayList<>();
    private QBListAdapter mAdapter;

    private MyOkHttp myOkHttp;
    /**
     * One-based page that the next loadData call requests.
     */
    private int pageNo = 1;
    /**
     * Built once by getEmptyView and attached to the adapter only when a reply holds no records
     * and nothing is shown yet.
     */
    private View noDataView;       //空白页面显示

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qb_list);
        myOkHttp = TCApplication.getApplication().getMyOkHttp();
        // initView must run before getEmptyView, which inflates against the RecyclerView's parent.
        // It must also run before loadData, whose callbacks use mAdapter and refreshLayout.
        initView();
        getEmptyView();
        loadData();
        // Shows the spinner for the first load; each reply handler switches it off again.
        refreshLayout.setRefreshing(true);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QBListActivity.this.finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new QBListAdapter(R.layout.item_list_qb, dataList);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(mAdapter);
        // The page is advanced before the request, so the reply counts as a later page and is
        // appended rather than replacing the list.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo++;
                loadData();
            }
        }, recyclerView);


    }

    /**
     * 获取没有数据时显示的视图
     */
    @SuppressLint("RestrictedApi")
    public void getEmptyView() {
        // The parent is passed only for layout parameters and the view is not attached;
        // setEmptyView attaches it later.
        noDataView = getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        LinearLayout layout = (LinearLayout) noDataView.findViewById(R.id.layout_refresh);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty state starts again at the first page, so the reply
                // either fills the list or brings back the empty view.
                pageNo = 1;
                loadData();
            }
        });
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        loadData();
    }

    /**
     * 圾币明细
     */
    private void loadData() {
        String url = "https://api.example:8443/sheding/queryCoinList";
        // The page this request asks for, so a late reply is placed by its own page.
        final int page = pageNo;
        myOkHttp.post().url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("queryType", "3")
                .addParam("pageNo", String.valueOf(pageNo))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The spinner is stopped before the reply is checked, so it also goes away
                        // on error replies.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (this != null) {
                            try {
                                // A reply the helper rejects shows its msg text and leaves the
                                // list unchanged. The page counter steps back, so the next
                                // load-more asks for the same page again.
                                if (!HttpHelper.isRespenseOk(QBListActivity.this, response)) {
                                    ToastUtils.showShort(response.getString("msg"));
                                    if (pageNo > 1) {
                                        pageNo--;
                                    }
                                    mAdapter.loadMoreFail();
                                } else {
                                    JSONArray data = response.getJSONArray("data");
                                    if (data != null) {
                                        // The empty view is used only when nothing is shown yet.
                                        // An empty page after earlier pages falls to the else
                                        // branch, adds nothing and, being under 20 items, ends
                                        // load-more.
                                        if (data.length() == 0 && dataList.size() == 0) {
                                            mAdapter.setEmptyView(noDataView);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            // The org.json array is turned back into text so that
                                            // fastjson can parse it into beans.
                                            List<QBRecordBean> resultlist = new ArrayList<>(com.alibaba.fastjson.JSONArray.parseArray(data.toString(), QBRecordBean.class));
                                            if (page == 1) {
                                                dataList.clear();
                                            }
                                            dataList.addAll(resultlist);
                                            mAdapter.notifyDataSetChanged();
                                            // A page of fewer than 20 records is taken as the last
                                            // one. For example, 20 records keep load-more open, so
                                            // the next scroll requests the following page, while 7
                                            // records end it.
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
                        mAdapter.loadMoreComplete();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Marks the load-more footer as failed; pageNo steps back, so a retry asks
                        // for the same page.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        mAdapter.loadMoreFail();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Info：圾币明细
     */
    public class QBListAdapter extends BaseQuickAdapter<QBRecordBean, BaseViewHolder> {
        /**
         * Binds one QBRecordBean to each row built from item_list_qb.
         */
        public QBListAdapter(int layoutResId, List<QBRecordBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, QBRecordBean item) {
            // TextUtils.equals compares by content and returns false for a null type, so a null or
            // unlisted code such as "9" shows 其他.
            String title;
            String type = item.getType();
            if (TextUtils.equals(type,"1")){
                title = "内容产出奖励";
            }else if (TextUtils.equals(type,"2")){
                title = "每日登录奖励";
            }else if (TextUtils.equals(type,"3")){
                title = "新用户注册奖励";
            }else if (TextUtils.equals(type,"4")){
                title = "邀请用户奖励";
            }else if (TextUtils.equals(type,"5")){
                title = "用户赠送";
            }else if (TextUtils.equals(type,"6")){
                title = "作者收入";
            }else if (TextUtils.equals(type,"7")){
                title = "打赏收入";
            }else {
                title = "其他";
            }
            String time = item.getGetdate();
            String coin = item.getCoincount();

            // The date and coin count are shown exactly as the strings in the bean, with no
            // formatting.
            helper.setText(R.id.tv_title,title)
                    .setText(R.id.tv_time,time)
                    .setText(R.id.tv_qb,coin);
        }
    }

}
