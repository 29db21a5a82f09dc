package com.umeng.socialize.shareboard;

/**
 * Stand-in for the Umeng share SDK's board entry: its label and key word.
 */
public class SnsPlatform {
    public String mShowWord;
    public String mKeyword;

    public SnsPlatform(String showWord, String keyword) {
        mShowWord = showWord;
        mKeyword = keyword;
    }
}
