package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list: the platforms the app names.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), WEIXIN_FAVORITE("微信收藏"), QQ("QQ"), QZONE("QQ空间"),
    SINA("新浪微博"), MORE("更多"), SMS("短信"), EMAIL("邮件"), FLICKR("Flickr"), FOURSQUARE("Foursquare"),
    TUMBLR("Tumblr"), POCKET("Pocket"), PINTEREST("Pinterest"), INSTAGRAM("Instagram"),
    GOOGLEPLUS("Google+"), YNOTE("有道云笔记"), EVERNOTE("印象笔记");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
