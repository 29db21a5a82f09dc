/*
 * Shows frozen-coin records a page at a time. Swipe-to-refresh resets the page to 1, load-more
 * advances it, and both end in loadData, which posts the page number with the stored user id and
 * token. The response replaces the list for page 1 and appends for later pages. An empty result
 * set shows a retry view. A page shorter than 20 items ends load-more, and on failure the page
 * number is rolled back so the same page is asked for again.
 */
package com.jalnenia.sheding.common.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.bean.QBRecordBean;
import com.jalnenia.sheding.utils.Constants;
import com.jalnenia.sheding.utils.HttpHelper;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 冻结明细: the frozen-coin records, paged, with refresh and an empty view.
 */
public class FreezeListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter<QBRecordBean, BaseViewHolder> mAdapter;
    /**
     * The adapter holds this same list instance, so results are changed in place and then
     * announced with notifyDataSetChanged.
     */
    private final List<QBRecordBean> dataList = new ArrayList<>();
    /**
     * Page numbers start at 1; the counter is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int pageNo = 1;
    private View noDataView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qb_list);
        ((TextView) findViewById(R.id.tv_title)).setText("冻结明细");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<QBRecordBean, BaseViewHolder>(R.layout.item_list_qb, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, QBRecordBean item) {
                helper.setText(R.id.tv_title, item.getReason())
                        .setText(R.id.tv_time, item.getCreateDate())
                        .setText(R.id.tv_qb, item.getCoincount());
            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before loadData because loadData reads pageNo to choose the page.
                pageNo++;
                loadData();
            }
        }, recyclerView);
        // Inflated with the RecyclerView's parent only for layout params and not attached;
        // setEmptyView attaches it when the list is empty.
        noDataView = getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        noDataView.findViewById(R.id.layout_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        // setRefreshing(true) only shows the spinner and does not call onRefresh, so the first
        // load is started directly.
        loadData();
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the handler clear the list instead of appending to it.
        pageNo = 1;
        loadData();
    }

    private void loadData() {
        TCApplication.getApplication().getMyOkHttp().post().url(Constants.queryDongjieList)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("pageNo", String.valueOf(pageNo))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The spinner is stopped for every answer, including error responses.
                        refreshLayout.setRefreshing(false);
                        try {
                            if (!HttpHelper.isRespenseOk(FreezeListActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                                // Example: load-more moved the page from 2 to 3 and the request
                                // failed, so the page goes back to 2 and the next load-more asks
                                // for 3 again; page 1 is never lowered.
                                if (pageNo > 1) {
                                    pageNo--;
                                }
                                mAdapter.loadMoreFail();
                                return;
                            }
                            JSONArray data = response.getJSONArray("data");
                            // The org.json array is turned back into text so fastjson can map it
                            // to QBRecordBean objects.
                            List<QBRecordBean> result = com.alibaba.fastjson.JSONArray.parseArray(data.toString(), QBRecordBean.class);
                            if (pageNo == 1) {
                                dataList.clear();
                            }
                            dataList.addAll(result);
                            // The empty view is set only when the combined list is empty, for
                            // example when page 1 returns no records.
                            if (dataList.isEmpty()) {
                                mAdapter.setEmptyView(noDataView);
                            }
                            mAdapter.notifyDataSetChanged();
                            // Example: 20 items means more may follow; 13 items means this was the
                            // last page and load-more stops.
                            if (result.size() < 20) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        refreshLayout.setRefreshing(false);
                        // Same rollback as for an error response, so a retry requests the page
                        // that failed.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        mAdapter.loadMoreFail();
                    }
                });
    }
}
