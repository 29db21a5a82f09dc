package com.jalnenia.sheding.mainui.list;

import com.jalnenia.sheding.common.bean.User;

import java.io.Serializable;

/**
 * One video of a list. review_status starts at 1, as the server lists only reviewed videos.
 */
public class TCVideoInfo implements Serializable {
    public String fileid;
    public String frontcover;
    public String title;
    public String playurl;
    public String hlsPlayUrl;
    public String nickname;
    public String userid;
    public String headpic;
    public int likeCount;
    public int pinglunshu;
    public int fenxiangCount;
    public String islike;
    public String createTime;
    public String leftZan;
    public String chanzuanshu;
    public String isGuanzhu;
    public User createUser;
    public int review_status = 1;
}
