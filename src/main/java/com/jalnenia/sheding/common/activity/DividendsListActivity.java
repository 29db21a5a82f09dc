/*
 * Shows the signed-in user's dividend records as a paged list with pull-to-refresh and load-more.
 * onCreate sets up the views and empty view, requests page 1 and shows the refresh spinner.
 * onRefresh and a tap on the empty view reset pageNo to 1, while load-more raises it. loadData's
 * handler replaces dataList on a page-1 reply and appends to it otherwise, then lets the shared
 * adapter redraw. Every reply or failure turns off the spinner and settles the load-more footer.
 */
package com.jalnenia.sheding.common.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.bean.QBRecordBean;
import com.jalnenia.sheding.utils.HttpHelper;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看分红明细
 */

public class DividendsListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TextView tvTitle;
    private ImageView ivBack;
    private QBListAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MyOkHttp myOkHttp;

    /**
     * The adapter renders this same list: page-1 replies clear it and later pages append to it.
     */
    private List<QBRecordBean> dataList = new ArrayList<>();
    private int pageNo = 1;

    private View noDataView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qb_list);
        myOkHttp = TCApplication.getApplication().getMyOkHttp();
        initView();
        getEmptyView();
        loadData();
        // The spinner is started by hand for the first load, since no pull gesture started it;
        // each reply path turns it off.
        refreshLayout.setRefreshing(true);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("分红明细");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DividendsListActivity.this.finish();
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
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before asking for the next page; the failure paths step it back.
                pageNo++;
                loadData();
            }
        }, recyclerView);
    }

    @SuppressLint("RestrictedApi")
    public void getEmptyView() {
        // The parent is passed only for layout params; the view is shown once loadData hands it to
        // setEmptyView.
        noDataView = getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup)recyclerView.getParent(), false);
        LinearLayout layout = (LinearLayout) noDataView.findViewById(R.id.layout_refresh);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                loadData();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, and the reply for that page clears the old rows
        // before adding the new ones.
        pageNo = 1;
        loadData();
    }

    private void loadData() {
        String url = "https://app.example:8443/sheding/queryFenhongList";
        // The page this request asks for, so a late reply is placed by its own page.
        final int page = pageNo;
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("type", "")
                .addParam("pageNo", String.valueOf(pageNo))
                .tag(this)
                .enqueue(new JsonResponseHandler() {


                    @Override
                    public void onSuccess(final int statusCode, JSONObject response) {
                        // The spinner is stopped before the reply is checked, so it also stops
                        // when parsing throws.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (this != null) {
                            try {
                                if (!HttpHelper.isRespenseOk(DividendsListActivity.this, response)) {
                                    ToastUtils.showShort(response.getString("msg"));
                                    // The step back uses the current pageNo, not page, so it
                                    // undoes whichever load-more ran last.
                                    if (pageNo > 1) {
                                        pageNo--;
                                    }
                                    mAdapter.loadMoreFail();
                                } else {
                                    JSONArray data = response.getJSONArray("data");
                                    if (data != null) {
                                        // The empty view appears only when no rows are shown yet
                                        // and this page brings none.
                                        if (data.length() == 0 && dataList.size() == 0) {
                                            mAdapter.setEmptyView(noDataView);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            List<QBRecordBean> resultlist = new ArrayList<>(com.alibaba.fastjson.JSONArray.parseArray(data.toString(), QBRecordBean.class));
                                            // Only a page-1 reply replaces rows. For example, with
                                            // 40 rows shown, a refresh whose reply has 20 rows
                                            // leaves 20, while a page-3 reply of 20 rows makes 60.
                                            if (page == 1) {
                                                dataList.clear();
                                            }
                                            dataList.addAll(resultlist);
                                            mAdapter.notifyDataSetChanged();
                                            // Fewer than 20 rows ends load-more; a full 20 leaves
                                            // it open for the next page.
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
                        // A bare array reply adds no rows; it only releases the footer and stops
                        // the spinner.
                        mAdapter.loadMoreComplete();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // A failed request steps back the page load-more asked for, so a retry
                        // asks for it again.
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

    public class QBListAdapter extends BaseQuickAdapter<QBRecordBean, BaseViewHolder> {

        public QBListAdapter(int layoutResId, @Nullable List<QBRecordBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, QBRecordBean item) {
            String time = item.getCreateDate();
            String coin = item.getJine();
            // Every row has the fixed title 收取分红 next to the record's date. The amount string is
            // shown as it is with 元 appended, so "12.50" becomes "12.50元".
            helper.setText(R.id.tv_title, "收取分红")
                    .setText(R.id.tv_time, time)
                    .setText(R.id.tv_qb, String.format("%s元", coin));
        }
    }
}
