/*
 * Shows a bottom-anchored dialog that lists paged comments for one video id and lets the user post
 * a comment or a reply. onCreateDialog reads the id argument, builds the AlertDialog from a layout
 * and wires every listener in initView; onActivityCreated then calls loadData, which posts pageNo
 * and puts parsed Comment items into datalist, the list that CommentAdapter renders. Tapping a
 * list row sets isReply to "1" and stores replyId, so the next send through goComment goes out as
 * a reply; a successful send resets pageNo to 1 and reloads. Comment text is Base64-encoded before
 * sending and decoded again in the adapter's convert.
 */
package com.jalnenia.sheding.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.activity.OtherUserInfoActivity;
import com.jalnenia.sheding.common.bean.Comment;
import com.jalnenia.sheding.utils.HttpHelper;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetFragment extends DialogFragment{
    /**
     * Also used as the fragment-manager tag that showDialog uses to find an instance that is
     * already added.
     */
    private static final String TAG = "BottomDialogFragment";

    private RecyclerView recyclerView;

    private TextView btnSend;

    private TextView btnCancel;

    private EditText etComment;

    private RelativeLayout rlComment;

    private TextView tvComment;
    /**
     * Sent as isReply by goComment: "0" for a top-level comment, "1" after a list row was tapped;
     * sending, cancelling or toggling the input row resets it to "0".
     */
    private String isReply = "0";
    /**
     * Id of the last tapped comment row, sent as replyId; it is only replaced by another row tap
     * and is not cleared when isReply goes back to "0".
     */
    private String replyId = "";
    ImageView ivExit;
    private CommentAdapter mAdapter;
    /**
     * The same list object backs mAdapter, so loadData changes it in place and then notifies the
     * adapter.
     */
    private List<Comment> datalist = new ArrayList<Comment>();
    private View noDataView;
    private MyOkHttp myOkHttp;
    /**
     * 1-based page number sent by loadData; load-more raises it before the request, and loadData
     * lowers it again when a page comes back empty or the request fails.
     */
    private int pageNo = 1;
    /**
     * Video id from the "id" argument, filled by initData and sent by both loadData and goComment.
     */
    private String id = "";
    protected Dialog dialog;

    /**
     * The id goes into the arguments Bundle, so it survives fragment re-creation and is read back
     * by initData.
     */
    public static BottomSheetFragment newInstance(String id) {

        Bundle args = new Bundle();
        args.putString("id",id);
        BottomSheetFragment fragment = new BottomSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 可在此方法内实例化dialog，并给dialog设置自定义内容等
     */
    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initData runs first because the listeners and the later loadData and goComment calls all
        // send id.
        initData();
        myOkHttp = TCApplication.getApplication().getMyOkHttp();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.BottomDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_copy,null);
        initView(view);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);//外部点击取消、
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Anchors the dialog window to the bottom of the screen; onStart later sets its width and
        // height.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        // ADJUST_PAN pans the window when the keyboard opens, so etComment stays in view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetEdit);
    }

    /**
     * The first page is loaded once the host activity exists, since loadData calls getActivity()
     * to tag the request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void initData() {
        id = getArguments().getString("id");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        // Two thirds of the screen height, divided before multiplying: 1921 pixels gives 640 * 2 =
        // 1280.
        int height = (TCApplication.heightPixels / 3) * 2;
        if (dialog != null) {
            // Full width with that fixed height. This is applied in onStart, after the dialog
            // window has been created.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,height);
        }
    }

    private void initView(View view) {
        ivExit = view.findViewById(R.id.iv_exit);
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through etComment's window token before the dialog is
                // dismissed.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        btnSend = view.findViewById(R.id.btn_send);
        btnCancel = view.findViewById(R.id.btn_cancel);
        etComment = view.findViewById(R.id.et_comment);
        rlComment = view.findViewById(R.id.rl_comment);
        tvComment = view.findViewById(R.id.tv_comment);
        tvComment.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Toggles the input row. When it is hidden, it is shown and focused, and the
                // keyboard is forced open for a top-level comment. When it is shown, it is cleared
                // and hidden.
                if (rlComment.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert imm != null;
                    rlComment.setVisibility(View.VISIBLE);
                    etComment.setFocusable(true);
                    etComment.setFocusableInTouchMode(true);
                    etComment.requestFocus();
                    imm.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);
                    isReply = "0";
                    etComment.setHint("有爱评论，说点好听的...");
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    etComment.setText("");
                    rlComment.setVisibility(View.GONE);
                    isReply = "0";
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etComment.getText().toString();
                // Empty text only shows a toast, and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请输入评论内容...");
                } else {
                    // The text is sent Base64-encoded (DEFAULT flags insert line breaks), and
                    // convert decodes returned comments the same way.
                    content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
                    // goComment gets the encoded text before the field is cleared; its failure
                    // handler decodes that text back into etComment.
                    goComment(content);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    etComment.setText("");
                    isReply = "0";
                    etComment.setHint("有爱评论，说点好听的...");
                }
            }
        });
        // Cancel hides the keyboard, clears and hides the input row and drops any pending reply.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                etComment.setText("");
                rlComment.setVisibility(View.GONE);
                isReply = "0";
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built over datalist itself, so later changes to that list show after a
        // notify.
        mAdapter = new CommentAdapter(R.layout.item_comment,
                datalist);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(mAdapter);
        // A row tap only prepares a reply: it sets isReply, replyId and the hint. The reply text
        // itself is sent later by btnSend.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                isReply = "1";
                etComment.setHint("回复@"+datalist.get(position).getUser().getName());
                replyId = datalist.get(position).getId();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the avatar is handled. convert registers userinfo_icon with
                // addOnClickListener, which is what routes its taps here.
                switch (view.getId()) {
                    case R.id.userinfo_icon:
                        Intent intent = new Intent(getActivity(),OtherUserInfoActivity.class);
                        // REORDER_TO_FRONT brings an OtherUserInfoActivity that is already running
                        // to the front instead of starting another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("userId",datalist.get(position).getUser().getId());
                        getActivity().startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        });
        // pageNo goes up before loadData runs; loadData steps it back if the page is empty or the
        // request fails.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo++;
                loadData();
            }
        }, recyclerView);
    }

    /**
     * Reuses an instance already added under TAG, or else makes one with an empty id; it is added
     * only while the activity is not finishing.
     */
    public static BottomSheetFragment showDialog(AppCompatActivity appCompatActivity) {
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        BottomSheetFragment bottomDialogFragment = (BottomSheetFragment) fragmentManager.findFragmentByTag(TAG);
        if (bottomDialogFragment == null) {
            bottomDialogFragment = newInstance("");
        }
        if (!appCompatActivity.isFinishing()) {
            if (bottomDialogFragment != null && !bottomDialogFragment.isAdded()) {
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state. That transaction is then not restored.
                fragmentManager.beginTransaction().add(bottomDialogFragment, TAG).commitAllowingStateLoss();
            }
        }
        return bottomDialogFragment;
    }

    /**
     * Fragment's own onCreateView returns no view, so the dialog content stays the one built in
     * onCreateDialog; this hook only prepares the empty view first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getEmptyView(savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("RestrictedApi")
    public void getEmptyView(Bundle savedInstanceState) {
        // Inflated against the recycler's parent only for layout params (attach false); mAdapter
        // shows it when the first load finds nothing.
        noDataView = getLayoutInflater(savedInstanceState).inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        LinearLayout layout = noDataView.findViewById(R.id.layout_refresh);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty view requests the current pageNo again.
                loadData();
            }
        });
    }

    private void loadData() {
        String url = "https://media.example:8443/sheding/queryVideoComment";
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("videoId", id)
                .addParam("pageNo", String.valueOf(pageNo))
                .tag(getActivity().getApplication())
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The response is dropped if the fragment is no longer attached to an
                        // activity.
                        if (this == null || getActivity() == null) {
                            return;
                        }
                        try {
                            // A response that HttpHelper rejects shows the server's msg field as a
                            // toast.
                            if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                JSONArray data = response.getJSONArray("data");
                                if (data == null) {
                                    return;
                                }
                                // The empty view is used only when both the returned page and the
                                // shown list are empty.
                                if (data.length() == 0 && datalist.size() == 0) {
                                    mAdapter.setEmptyView(noDataView);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // fastjson parses the array again from its text into Comment
                                    // beans.
                                    List<Comment> resultlist = new ArrayList<Comment>(com.alibaba.fastjson.JSONArray.parseArray(data.toString(), Comment.class));
                                    // Page 1 replaces the list, and later pages append to it.
                                    if (pageNo == 1) {
                                        datalist.clear();
                                    }
                                    if (resultlist.size() > 0) {
                                        datalist.addAll(resultlist);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page undoes the increment made by
                                        // onLoadMoreRequested, so the next request asks for the
                                        // same page number again.
                                        pageNo--;
                                    }

                                    // A page shorter than 20 rows ends loading. For example, page
                                    // 2 returning 7 rows appends them and calls loadMoreEnd, while
                                    // exactly 20 rows calls loadMoreComplete so another load can
                                    // fire.
                                    if (resultlist.size() < 20) {
                                        mAdapter.loadMoreEnd();
                                    } else {
                                        mAdapter.loadMoreComplete();
                                    }

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        // A top-level array response only resets the load-more footer; its
                        // contents are not used.
                        mAdapter.loadMoreComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Marks the load-more footer failed and steps pageNo back, so a retry
                        // asks for the same page.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        mAdapter.loadMoreFail();
                    }
                });
    }

    private void goComment(final String comment) {
        String url = "https://media.example:8443/sheding/addVideoComment";
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("videoId", id)
                .addParam("comment", comment)
                .addParam("isReply", isReply)
                .addParam("replyId", replyId)
                .tag(getActivity().getApplication())
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (this == null || getActivity() == null) {
                            return;
                        }
                        try {
                            if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // After a successful post, page 1 is reloaded, which clears and
                                // refills datalist so the new comment appears.
                                pageNo = 1;
                                loadData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        // As in loadData, an array response only resets the footer.
                        mAdapter.loadMoreComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // The typed text was cleared when sending, so it is put back.
                        ToastUtils.showShort(statusCode == 0 ? "请求超时" : "评论失败");
                        etComment.setText(new String(Base64.decode(comment, Base64.DEFAULT)));
                    }
                });
    }

    /**
     * Binds each Comment to item_comment. The server sends comment text Base64-encoded, and it is
     * decoded here.
     */
    public class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

        public CommentAdapter(int layoutResId, @Nullable List<Comment> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Comment item) {
            String userName = item.getUser().getName();
            String photo = item.getUser().getPhoto();
            String isReply = item.getIsreply();
            String comment = item.getComment();
            String replyCommentContent = item.getReplyCommentContent();
            String replyUserName = item.getReplyusername();
            String time = item.getCreatedate();
            // Decoded with the platform default charset, the same charset getBytes() uses in
            // btnSend.
            comment = new String(Base64.decode(comment, Base64.DEFAULT));
            // Any isreply value other than "0", including null, is treated as a reply and gets the
            // quoted original appended: "hi" replying to Ann's "ok" becomes "hi//@Ann:ok".
            if (TextUtils.equals(isReply, "0")) {
            } else {
                replyCommentContent = new String(Base64.decode(replyCommentContent, Base64.DEFAULT));
                comment += "//@" + replyUserName + ":" + replyCommentContent;
            }
            // addOnClickListener registers the avatar, so its taps reach onItemChildClick.
            helper.setText(R.id.tv_username, userName)
                    .setText(R.id.tv_comment, comment)
                    .setText(R.id.tv_time, time)
                    .addOnClickListener(R.id.userinfo_icon);
            SimpleDraweeView newsIcon = helper.getView(R.id.userinfo_icon);
            // photo is a path relative to the same server base that the requests use.
            Uri uri = Uri.parse("https://media.example:8443/sheding/" + photo);
            newsIcon.setImageURI(uri);

        }
    }

}
