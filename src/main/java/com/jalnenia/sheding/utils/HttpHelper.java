/*
 * Checks a server JSON reply for success and reacts to session failures. Any code other than 200
 * counts as failure. Code 2002, or a message naming an empty user_id or token parameter, also
 * clears stored credentials from the userInfo preferences. It then opens the login screen and
 * finishes both the calling activity and the home activity.
 */
package com.jalnenia.sheding.utils;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.login.TCLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * True only when code is 200; false for any other code, after either re-login branch has run,
     * or when code is missing.
     */
    public static boolean isRespenseOk(Activity activity, JSONObject response) {
        try {
            // The message is printed first. If "msg" is missing, the exception is printed and the
            // code check still runs.
            System.out.println(">>>>>>>>>>>>>>>>>>" + response.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A missing or non-numeric "code" throws a JSONException, which the handler below
            // turns into false.
            if (response.getInt("code") != 200) {
                // This branch empties ACCOUNT and TOKEN but keeps PASSWORD. REORDER_TO_FRONT
                // brings an existing login activity in the task to the front instead of stacking a
                // new one.
                if (response.getInt("code") == 2002){
                    PrefsUtil.setString(activity, PrefsConstants.userInfo,
                            PrefsConstants.ACCOUNT, "");
                    PrefsUtil.setString(activity, PrefsConstants.userInfo,
                            PrefsConstants.TOKEN, "");
                    ToastUtils.showShort("登录超时或已在其他设备登录，请重新登录");
                    Intent intent = new Intent();
                    intent.setClass(activity, TCLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                    activity.finish();
                    if (HomeActivity.getInstance() != null){
                        HomeActivity.getInstance().finish();
                    }
                }else if (!StringUtils.isEmpty(response.getString("msg")) &&  ( response.getString("msg").contains("user_id参数为空")||
                        response.getString("msg").contains("token参数为空") )){
                    PrefsUtil.setString(activity, PrefsConstants.userInfo,
                            PrefsConstants.PASSWORD, "");
                    PrefsUtil.setString(activity, PrefsConstants.userInfo,
                            PrefsConstants.TOKEN, "");
                    ToastUtils.showShort("登录超时或已在其他设备登录，请重新登录");
                    Intent intent = new Intent();
                    intent.setClass(activity, TCLoginActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    if (HomeActivity.getInstance() != null){
                        HomeActivity.getInstance().finish();
                    }
                }
                // Any other non-200 code returns false with no side effect beyond the print.
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
