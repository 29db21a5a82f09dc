/*
 * Lets the signed-in user change avatar, nickname and sign, starting from the values stored in the
 * "userInfo" preferences. Tapping the avatar opens the gallery picker, and onActivityResult copies
 * the chosen image into headFile, a per-user file on external storage, then sets newHead. save
 * posts the form to one of two endpoints chosen by newHead and attaches headFile only when newHead
 * is set. On an accepted reply it writes the server's name, sign and photo back to the preferences
 * and closes, so headFile and newHead are the state that picking hands over to saving.
 */
package com.jalnenia.sheding.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.utils.Constants;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.tsy.sdk.myokhttp.builder.PostBuilder;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's own avatar, nickname and sign.
 */
public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request code that ties the picker's result back to onActivityResult; results with any other
     * code are ignored there.
     */
    private static final int PICK_IMAGE = 1;
    private CircleImageView ivHead;
    private EditText etNickname;
    private EditText etSign;
    /**
     * Local copy of the avatar, named after the user id; its path is set in onCreate, its content
     * is overwritten by each pick, and save uploads it.
     */
    private File headFile;
    /**
     * Becomes true only after a pick has been copied in full; it selects the upload endpoint and
     * whether the file is attached, and nothing here sets it back to false.
     */
    private boolean newHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etSign = (EditText) findViewById(R.id.et_sign);
        headFile = new File(Environment.getExternalStorageDirectory(),
                "sheding/head/" + TCApplication.getApplication().getUserId_2() + ".jpg");
        etNickname.setText(PrefsUtil.getString(this, "userInfo", "username", ""));
        etSign.setText(PrefsUtil.getString(this, "userInfo", "sign", ""));
        // A local copy from an earlier pick takes precedence over the stored server photo; memory
        // and disk caches are both skipped so that a file overwritten at the same path is reloaded
        // instead of served from cache.
        Glide.with(this).load(headFile.exists() ? headFile.getPath()
                : "https://app-server.example:8443/app/" + PrefsUtil.getString(this, "userInfo", "user_photo", ""))
                .placeholder(R.drawable.face).error(R.drawable.face).dontAnimate()
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivHead);
        ivHead.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_head:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI leave the shown avatar,
        // headFile and newHead unchanged.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // Creates the sheding/head folder on first use; the FileOutputStream below needs the
            // folder to exist.
            headFile.getParentFile().mkdirs();
            InputStream in = getContentResolver().openInputStream(data.getData());
            FileOutputStream out = new FileOutputStream(headFile);
            // Copies in 8192-byte chunks until read returns -1; a 20000-byte image takes three
            // reads of 8192, 8192 and 3616 bytes.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            // Reached only when the whole copy succeeded; an IOException skips this flag and shows
            // a toast instead.
            newHead = true;
            // Records the edit in the "userInfo" preferences under EDIT_USER_PHOTO right away,
            // whether or not save is pressed or succeeds later.
            PrefsUtil.setBoolean(this, "userInfo", "EDIT_USER_PHOTO", true);
            Glide.with(this).load(headFile.getPath()).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(ivHead);
        } catch (IOException e) {
            ToastUtils.showShort("图片读取失败");
        }
    }

    /**
     * Validates the input, then posts asynchronously; the preferences change only in the accepted
     * branch, so a rejected or failed request leaves the stored values as they were.
     */
    private void save() {
        final String name = etNickname.getText().toString().trim();
        final String sign = etSign.getText().toString().trim();
        // Only the trimmed nickname is required: an empty or all-space name stops here, while an
        // empty sign is sent as an empty string.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("昵称不能为空");
            return;
        }
        // With a new avatar the request goes to editMessage, otherwise to
        // editMessageWithoutTouxiang; user_id and token identify the caller for either endpoint.
        PostBuilder post = TCApplication.getApplication().getMyOkHttp().post()
                .url(newHead ? Constants.editMessage : Constants.editMessageWithoutTouxiang)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("name", name)
                .addParam("sign", sign)
                .tag(this);
        if (newHead) {
            post.addFile("file", headFile);
        }
        post.enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // HttpHelper decides whether the reply is accepted; a rejected reply shows the
                    // server's msg and keeps the screen open for another try.
                    if (!HttpHelper.isRespenseOk(UserInfoActivity.this, response)) {
                        ToastUtils.showShort(response.getString("msg"));
                    } else {
                        JSONObject data = response.getJSONObject("data");
                        // Stores the values the server returns rather than the typed ones, so the
                        // preferences match what was saved; photo is the path that onCreate
                        // appends to the server address.
                        PrefsUtil.setString(getApplicationContext(), "userInfo", "username", data.getString("name"));
                        PrefsUtil.setString(getApplicationContext(), "userInfo", "sign", data.getString("sign"));
                        PrefsUtil.setString(getApplicationContext(), "userInfo", "user_photo", data.getString("photo"));
                        ToastUtils.showShort("保存成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Logger.e(statusCode + ":" + error_msg);
                // Only status 0, which this code treats as a timeout, gets a toast; every other
                // failure is only logged.
                if (statusCode == 0) {
                    ToastUtils.showShort("请求超时");
                }
            }
        });
    }
}
