/*
 * Lists recorded drafts: the .mp4 files in the recorder's drafts folder, each paired with a .jpg
 * cover of the same base name. Publishing chains four asynchronous steps: a title dialog, a
 * signature request to the app server, the upload through the video SDK with that signature, and
 * an addVideo request that registers the uploaded file's id and URLs. Only when that last step is
 * accepted are the files deleted and the row removed; a failure at any step shows a toast or a
 * stack trace and keeps the draft.
 */
package com.jalnenia.sheding.videochoose;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.activity.BaseFragmentActivity;
import com.jalnenia.sheding.utils.Constants;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.videorecord.TCVideoRecordActivity;
import com.tencent.ugc.TXUGCPublish;
import com.tencent.ugc.TXUGCPublishTypeDef;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drafts the recorder kept. A tap publishes one (title, getSignature, the upload, addVideo)
 * and removes it; a long press deletes it.
 */
public class TCVideoDraftsActivity extends BaseFragmentActivity {
    /**
     * The same list object is passed to the adapter below; this code changes it only through
     * addAll and remove, each followed by notifyDataSetChanged.
     */
    private final List<File> drafts = new ArrayList<>();
    private BaseQuickAdapter<File, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_draft, drafts) {
            @Override
            protected void convert(BaseViewHolder helper, File item) {
                ImageView cover = helper.getView(R.id.cover);
                // The cover path is derived from the video name by coverOf rather than stored
                // anywhere.
                Glide.with(TCVideoDraftsActivity.this).load(coverOf(item)).placeholder(R.drawable.bg_ugc).into(cover);
                // Shows the file's last-modified time in 24-hour form with seconds, using a new
                // formatter for each row.
                helper.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        .format(new Date(item.lastModified())));
            }
        };
        // Shown by the adapter while drafts is empty, which includes the case where the drafts
        // folder does not exist.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes drafts directly, matching the adapter because both use one
                // list and no header is added.
                askTitle(drafts.get(position));
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                // Deletion waits for confirmation; answering no or dismissing the dialog leaves
                // the draft untouched.
                new MaterialDialog.Builder(TCVideoDraftsActivity.this).title("确认").content("是否要删除草稿?")
                        .positiveText("是").negativeText("否")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                remove(drafts.get(position));
                            }
                        }).show();
                // Returning true consumes the long press so that no click follows it.
                return true;
            }
        });
        // listFiles returns null when the folder is missing or cannot be read, and the check below
        // then leaves the list empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), TCVideoRecordActivity.DRAFTS_DIR)
                .listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".mp4");
                    }
                });
        if (files != null) {
            // File order compares paths, so drafts appear in file-name order, not by the time
            // shown on each row.
            Arrays.sort(files);
            drafts.addAll(Arrays.asList(files));
        }
        mAdapter.notifyDataSetChanged();
    }

    private static File coverOf(File video) {
        // The anchored pattern changes only a trailing .mp4: /d/a.mp4 becomes /d/a.jpg, while
        // /d/a.mp4.bak stays as it is.
        return new File(video.getPath().replaceAll("\\.mp4$", ".jpg"));
    }

    /**
     * Deletes video and cover on disk, then drops the entry by equality and refreshes; the row
     * goes away whether or not the files could be deleted.
     */
    private void remove(File draft) {
        draft.delete();
        coverOf(draft).delete();
        drafts.remove(draft);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only the dialog's input callback continues the chain; cancelling sends no request.
     */
    private void askTitle(final File draft) {
        new MaterialDialog.Builder(this).title("发布视频").positiveText("发布").negativeText("取消")
                .input("请输入标题", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        getSignature(draft, input.toString());
                    }
                }).show();
    }

    /**
     * Fetches a new upload signature for each publish; user_id and token identify the caller.
     */
    private void getSignature(final File draft, final String title) {
        TCApplication.getApplication().getMyOkHttp().post().url(Constants.GETSIGNATURE)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(TCVideoDraftsActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // A reply without data.signature throws JSONException, and the
                                // chain stops with only a stack trace.
                                upload(draft, title, response.getJSONObject("data").getString("signature"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        ToastUtils.showShort("发布失败");
                    }
                });
    }

    private void upload(final File draft, final String title, String signature) {
        // A new publisher for each upload, keyed by the user id; the listener is set before
        // publishVideo so that the completion reaches it.
        TXUGCPublish publish = new TXUGCPublish(getApplicationContext(), TCApplication.getApplication().getUserId_2());
        publish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                // A nonzero retCode counts as failure: descMsg is shown and the draft stays for
                // another try.
                if (result.retCode != 0) {
                    ToastUtils.showShort("上传失败：" + result.descMsg);
                } else {
                    addVideo(draft, title, result);
                }
            }
        });
        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = signature;
        param.videoPath = draft.getPath();
        // The uploaded cover is the draft's .jpg sibling, found with the same coverOf mapping the
        // list uses.
        param.coverPath = coverOf(draft).getPath();
        publish.publishVideo(param);
    }

    /**
     * Registers the upload with the app server, sending the videoId, videoURL and coverURL from
     * the SDK result.
     */
    private void addVideo(final File draft, String title, TXUGCPublishTypeDef.TXPublishResult result) {
        TCApplication.getApplication().getMyOkHttp().post().url(Constants.ADDVIDEO)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("fileId", result.videoId)
                .addParam("videoUrl", result.videoURL)
                .addParam("coverUrl", result.coverURL)
                .addParam("title", Base64.encodeToString(title.getBytes(), Base64.NO_WRAP))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(TCVideoDraftsActivity.this, response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                ToastUtils.showShort("发布成功");
                                // Only here, after the server accepts the record, are the local
                                // files deleted; every earlier failure leaves the draft in place
                                // to retry.
                                remove(draft);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        ToastUtils.showShort("发布失败");
                    }
                });
    }
}
