/*
 * Holds server endpoint URLs, each built by appending a path name to one of two base addresses,
 * plus one shared mutable counter and one key string. Every URL field is a static final
 * concatenation of constants, so Java treats it as a compile-time constant and copies its value
 * into each class that reads it. A changed base therefore reaches only callers that are recompiled
 * with it.
 */
package com.jalnenia.sheding.utils;

/**
 * Holds static fields only and is never instantiated by the code shown here.
 */
public class Constants {

    /**
     * This is the only non-final field. Any code can reassign it, and the process shares one
     * value, which starts as "0". Because it is not a compile-time constant, readers always see
     * its current value.
     */
    public static String LEFT_ZAN_COUNT = "0";
    /**
     * A plain key string, not a URL.
     */
    public static final String TOUPDATE = "toupdate";

    /**
     * Unlike the next base, this one has no trailing slash. Appending a path name to it directly
     * would run the two together with no separator.
     */
    public static final String SERVERURL_LOCAL_TEST1 = "https://server.example:8443";

    /**
     * No endpoint in this file is built on either of these two test bases.
     */
    public static final String SERVERURL_LOCAL_TEST = "https://server.example:8443/";

    /**
     * 正式
     */
    public static final String SERVERURL_LOCAL = "https://server.example:8443/sheding/";

    /**
     * 测试
     */
    public static final String SERVERURL_TEST = "https://server.example:8443/sheding/";


    /**
     * 版本更新
     */
    public static final String UPDATE = SERVERURL_LOCAL + "download/updateinfo.xml";

    /**
     * 发送验证码
     */
    public static final String GETCODE = SERVERURL_LOCAL +"sendYzm";

    /**
     * 登录
     */
    public static final String LOGIN = SERVERURL_LOCAL +"login";

    /**
     * 获取签名
     */
    public static final String GETSIGNATURE = SERVERURL_LOCAL +"getSignature";

    /**
     * 保存相关信息
     */
    public static final String ADDVIDEO = SERVERURL_LOCAL +"addVideo";

    /**
     * 查询视频列表
     */
    public static final String QUERYVIDEOList = SERVERURL_LOCAL +"queryVideoList";


    /**
     * 点赞
     */
    public static final String DIANZAN = SERVERURL_LOCAL +"dianzan";

    /**
     * 判断是否点赞
     */
    public static final String ISDIANZAN = SERVERURL_LOCAL +"isDianzan";

    /**
     * 添加阅读记录
     */
    public static final String addReadRecord = SERVERURL_LOCAL +"addReadRecord";

    /**
     * 添加点赞
     */
    public static final String addZan = SERVERURL_LOCAL +"addZan";

    /**
     * 查询点赞总数
     */
    public static final String queryZanCount = SERVERURL_LOCAL +"queryZanCount";

    /**
     * 查询关注列表
     */
    public static final String queryGuanzhuUser = SERVERURL_LOCAL +"queryGuanzhuUser";

    /**
     * 关注
     */
    public static final String guanzhuUser = SERVERURL_LOCAL +"guanzhuUser";

    /**
     * 查询用户信息
     */
    public static final String queryUserMessage = SERVERURL_LOCAL +"queryUserMessage";

    /**
     * 查询金币列表
     */
    public static final String queryCoinList = SERVERURL_LOCAL +"queryCoinList";

    /**
     * 查询关注用户视频列表
     */
    public static final String queryVideoListMyGuanzhu = SERVERURL_LOCAL +"queryVideoListMyGuanzhu";

    /**
     * 我的金币数量
     */
    public static final String queryMyCoin = SERVERURL_LOCAL +"queryMyCoin";

    /**
     * 查询用户视频
     */
    public static final String queryUserVideo = SERVERURL_LOCAL +"queryUserVideo";

    /**
     * 取消关注
     */
    public static final String delGuanzhuUser = SERVERURL_LOCAL +"delGuanzhuUser";

    /**
     * 编辑用户信息
     */
    public static final String editMessage = SERVERURL_LOCAL +"editMessage";

    /**
     * Built on SERVERURL_LOCAL in the same way as the endpoints above it. The base ends in a
     * slash, so the path name is appended directly.
     */
    public static final String queryKpad = SERVERURL_LOCAL +"queryKpad";

    /**
     * 分享视频
     */
    public static final String shareVideo = SERVERURL_LOCAL +"shareVideo";

    /**
     * 查询视频批注
     */
    public static final String queryMarkList = SERVERURL_LOCAL +"queryMarkList";

    /**
     * 查询批注分组
     */
    public static final String queryMarkGroup = SERVERURL_LOCAL +"queryMarkGroup";

    /**
     * 添加视频评论
     */
    public static final String addVideoComment = SERVERURL_LOCAL +"addVideoComment";

    /**
     * 查询视频评论
     */
    public static final String queryVideoComment = SERVERURL_LOCAL +"queryVideoComment";

    /**
     * 添加key
     */
    public static final String addKeyCode = SERVERURL_TEST +"addKeyCode";

    /**
     * 查询自己的推荐人
     */
    public static final String queryMyTuijian = SERVERURL_TEST +"queryMyTuijian";

    /**
     * 分享
     */
    public static final String fenxiang = SERVERURL_TEST +"fenxiang";

    /**
     * 查询新用户任务
     */
    public static final String queryNewUserTask = SERVERURL_LOCAL +"queryNewUserTask";

    /**
     * 查询任务列表
     */
    public static final String queryAppTaskList = SERVERURL_LOCAL +"queryAppTaskList";

    /**
     * 查询代售币列表
     */
    public static final String queryDaishouCoinList = SERVERURL_LOCAL +"queryDaishouCoinList";

    /**
     * 收取代币
     */
    public static final String shouquDaibi = SERVERURL_LOCAL +"shouquDaibi";

    /**
     * 查询冻结列表
     */
    public static final String queryDongjieList = SERVERURL_LOCAL +"queryDongjieList";

    /**
     * 查询钱包相关信息
     */
    public static final String getWalletMessage = SERVERURL_LOCAL +"getWalletMessage";

    /**
     * 提现
     */
    public static final String tixian = SERVERURL_LOCAL +"tixian";

    /**
     * 编辑用户
     */
    public static final String editMessageWithoutTouxiang = SERVERURL_TEST +"editMessageWithoutTouxiang";

    /**
     * Like addKeyCode, queryMyTuijian, fenxiang and editMessageWithoutTouxiang, this and the
     * endpoints below are built on SERVERURL_TEST instead of SERVERURL_LOCAL. The two bases
     * currently hold the same string, so the resulting URLs are the same either way. Changing
     * SERVERURL_TEST alone would move only these endpoints, such as delVideo and tuijianpage, and
     * leave all the others in place.
     */
    public static final String queryVideoChanzuanDetail = SERVERURL_TEST +"queryVideoChanzuanDetail";

    /**
     * 删除视频
     */
    public static final String delVideo = SERVERURL_TEST + "delVideo";

    /**
     * 推荐页
     */
    public static final String tuijianpage = SERVERURL_TEST + "tuijianpage";

    /**
     * 收取分红
     */
    public static final String shouquFenhong = SERVERURL_TEST + "shouquFenhong";

    /**
     * 查询分红列表
     */
    public static final String queryFenhongList = SERVERURL_TEST + "queryFenhongList";

    /**
     * 处理抖音分享
     */
    public static final String chuliDouYinShare = SERVERURL_TEST + "chuliDouYinShare";
}
