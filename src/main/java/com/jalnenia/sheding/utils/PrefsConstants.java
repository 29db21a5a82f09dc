/*
 * Holds the preference file name userInfo and the key names that are passed to PrefsUtil.
 * HttpHelper reads userInfo together with ACCOUNT, PASSWORD and TOKEN. PrefsUtil.clearFile writes
 * back the literal "account", which equals ACCOUNT's value. Changing that value here would mean
 * clearFile no longer keeps the stored account.
 */
package com.jalnenia.sheding.utils;

public class PrefsConstants {

    // 时间
    public static final String time = "time";
    // 推送类型
    public static final String push = "push";
    // 用户信息
    public static final String userInfo = "userInfo";
    // 记录账号密码
    public static final String ACCOUNT = "account";
    /**
     * HttpHelper's message-based re-login branch empties this key and leaves ACCOUNT in place.
     */
    public static final String PASSWORD = "password";
    // token
    public static final String TOKEN = "token";
    // 电量
    public static final String SCORE = "cent";
    // 用户id
    public static final String USERID = "userid";
    // 用户头像
    public static final String USER_PHOTO = "user_photo";
    // 用户名
    public static final String USERNAME = "username";
    // 用户类型
    public static final String ROLE = "role";
    /**
     * A separate key from ROLE, so the two store independent values.
     */
    public static final String USER_TYPE = "user_type";
    // 角色
    public static final String ROLE_TYPE = "role_type";
    // 办公局
    public static final String OFFICE_NAME = "office_name";
    // 公司名称
    public static final String COMPANY_NAME = "company_name";
    // 个性签名
    public static final String SIGN = "sign";
    // true 编辑过头像，false 没有
    public static final String EDIT_USER_PHOTO = "EDIT_USER_PHOTO";
    // 粉丝数
    public static final String FANS = "fans";
    // 关注数
    public static final String WATCH = "watch";
    // 正式账号还是临时账号  0：临时账号  1：正式账号
    public static final String AUTO_ID = "auto_id";

    public static final String PUSHTYPE = "pushtype";

    public static final String MILLISECOND = "millisecond";

    public static final String RESPONSE = "response";

    public static final String FILEID = "fileid";

    public static final String ISRENZHENG = "isRenzheng";

    public static final String useraction = "useraction";

    public static final String ISAREA = "isarea";

    public static final String videoId = "videoId";

    /**
     * The stored key is "id", not the field's name.
     */
    public static final String PUSHID = "id";

    public static final String CURRENTVIDEO = "currentVideo";

    /**
     * Each key is stored as given, so keys must stay distinct within a file to avoid overwriting
     * one another.
     */
    public static final String userAddress = "userAddress";

}
