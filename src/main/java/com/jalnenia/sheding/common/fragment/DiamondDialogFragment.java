/*
 * Shows a fixed-size dialog that lists paged entries fetched for one video id, with a header
 * filled from the response's author object. newInstance stores the video id, a diamond figure and
 * a user name as arguments. onCreateDialog reads them back and builds every view, and onCreateView
 * then uses those views to attach the empty view and start the first load. loadData posts the
 * current pageNo and fills the list that the adapter displays. Page 1 replaces the list and later
 * pages are appended to it. Pull-to-refresh and a tap on the empty view go back to page 1, and
 * scrolling to the end of the list moves forward one page.
 */
package com.jalnenia.sheding.common.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.jalnenia.sheding.common.bean.DiamondBean;
import com.jalnenia.sheding.utils.HttpHelper;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiamondDialogFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView ivClose;
    private TextView tvCircle;
    private TextView tvDiamond;
    private TextView tvUsername;
    private TextView tvTotal;

    private SwipeRefreshLayout refreshLayout;
    /**
     * The same list the adapter was created with; loadData changes it in place and then calls
     * notifyDataSetChanged, so it must not be replaced with a new list.
     */
    private List<DiamondBean> dataList = new ArrayList<>();
    private DiamondAdapter mAdapter = null;
    private RecyclerView recyclerView;
    private View noDataView;
    /**
     * Page to request, starting at 1. The load-more listener raises it before each request, and
     * refresh paths set it back to 1.
     */
    private int pageNo = 1;
    private String id = "";
    private String diamond = "";
    private String userName = "";


    /**
     * Arguments survive the fragment being recreated, which plain fields would not; initData reads
     * these three keys back.
     */
    public static DiamondDialogFragment newInstance(String id,String diamond,String userName) {
        Bundle args = new Bundle();
        args.putString("id",id);
        args.putString("diamond",diamond);
        args.putString("userName",userName);
        DiamondDialogFragment fragment = new DiamondDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initData() {
        Bundle bundle = getArguments();
        id = bundle.getString("id");
        diamond = bundle.getString("diamond");
        userName = bundle.getString("userName");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout is drawn.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Works only because the dialog fragment runs onCreateDialog before this method, so
        // recyclerView and refreshLayout are already set here.
        getEmptyView(savedInstanceState);
        refreshLayout.setRefreshing(true);
        loadData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before the views are set up, because tvUsername is filled from userName just
        // below.
        initData();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_diamon, null);

        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);

        ivClose = view.findViewById(R.id.iv_close);

        tvCircle = view.findViewById(R.id.tv_circle);
        tvDiamond = view.findViewById(R.id.tv_diamond);
        tvUsername = view.findViewById(R.id.tv_username);
        tvUsername.setText(userName);
        tvTotal = view.findViewById(R.id.tv_total);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mAdapter = new DiamondAdapter(R.layout.item_list_diamond, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // Raises the page before the request. If the request fails, onFailure lowers it again, so
        // the next load-more asks for the same page.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo++;
                loadData();
            }
        }, recyclerView);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();//设置大小要在onStart()里
        Dialog dialog = getDialog();
        // Integer division happens before the multiplication, e.g. a 1080-pixel width gives
        // 1080/8=135, then ×7=945; a 1920-pixel height gives 1920/4=480, then ×3=1440.
        if (dialog != null) {
            //宽度占屏幕7/8,高度占屏幕3/4
            int width = TCApplication.widthPixels / 8 * 7;
            int height = (TCApplication.heightPixels / 4 * 3);
            dialog.getWindow().setLayout(width,height);//这种可以完全固定大小,无法拉伸大小
        }
    }

    @SuppressLint("RestrictedApi")
    public void getEmptyView(Bundle savedInstanceState) {
        // The recycler's parent is passed only for layout params and the view is not attached. The
        // adapter shows it only when a first load returns nothing.
        noDataView = getLayoutInflater(savedInstanceState).inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        LinearLayout layout = noDataView.findViewById(R.id.layout_refresh);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                loadData();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Starting again at page 1 makes the next successful response clear dataList rather than
        // append to it.
        pageNo = 1;
        loadData();
    }

    private void loadData() {
        String url = "https://api.example:8443/video/queryVideoChanzuanDetail";

        TCApplication.getApplication().getMyOkHttp().post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("videoId", id)
                .addParam("pageNo", String.valueOf(pageNo))
                .tag(getActivity().getApplication())
                .enqueue(new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // After the fragment is detached, getActivity() is null, so the response is
                    // dropped instead of touching the views.
                    if (getActivity() == null) {
                        return;
                    }
                    // The spinner is stopped before parsing, so it also stops when the JSON below
                    // throws.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    try {
                        if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                            ToastUtils.showShort(response.getString("msg"));
                        } else {
                            // 作者信息及打赏者列表
                            JSONObject data = response.getJSONObject("data");
                            JSONObject zuozhe = data.getJSONObject("zuozhe");
                            JSONArray dashangzhe = data.getJSONArray("dashangzhe");
                            if (dashangzhe != null) {
                                // The empty view appears only when nothing has been loaded at all.
                                // If a later page is empty, e.g. page 3 after 40 rows, the else
                                // branch runs: the list is not cleared, 0 rows are added and
                                // loadMoreEnd is called.
                                if (dashangzhe.length() == 0 && dataList.size() == 0) {
                                    mAdapter.setEmptyView(noDataView);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // fastjson maps each array element onto DiamondBean by its
                                    // field names.
                                    List<DiamondBean> resultlist = new ArrayList<>(com.alibaba.fastjson.JSONArray.parseArray(dashangzhe.toString(), DiamondBean.class));
                                    if (pageNo == 1) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(resultlist);
                                    mAdapter.notifyDataSetChanged();

                                    // Pages are taken to hold 20 rows, so a short page ends
                                    // paging, e.g. 13 rows means no further load-more.
                                    if (resultlist.size() < 20) {
                                        // 最后一页
                                        mAdapter.loadMoreEnd();
                                    } else {
                                        // 非最后一页
                                        mAdapter.loadMoreComplete();
                                    }
                                    // The header is updated only on this branch, so a first load
                                    // that comes back empty leaves the user name taken from the
                                    // arguments.
                                    DiamondBean diamondBean = com.alibaba.fastjson.JSONObject.parseObject(zuozhe.toString(), DiamondBean.class);
                                    setView(diamondBean);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    // Handles a bare array response: it only ends the refresh and loading states
                    // and leaves the list unchanged.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    mAdapter.loadMoreComplete();
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Lets the adapter offer a retry at the list end. pageNo steps back, so the
                    // retry asks for the same page.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    mAdapter.loadMoreFail();
                }
            });
    }

    private void setView(DiamondBean diamondBean) {
        tvUsername.setText(diamondBean.getUserName());
        tvCircle.setText(diamond);
        tvDiamond.setText(diamondBean.getDezuanshu());
        // Shows the number of rows loaded so far, not a server total, e.g. two full pages display
        // 40.
        tvTotal.setText(String.format("分享者：%d人", dataList.size()));
    }

    /**
     * Binds each DiamondBean in dataList to one row from item_list_diamond.
     */
    public class DiamondAdapter extends BaseQuickAdapter<DiamondBean, BaseViewHolder> {

        public DiamondAdapter(int layoutResId, List<DiamondBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DiamondBean data) {
            helper.setText(R.id.tv_username, data.getUserName())
                    .setText(R.id.tv_diamond, "获得奇点:" + data.getDezuanshu());
        }
    }
}
