/*
 * Plain data holder pairing a user name with a count named dezuanshu, kept as a string and read
 * and written only through getters and setters.
 */
package com.jalnenia.sheding.common.bean;

public class DiamondBean {
    private String userName;
    private String dezuanshu;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDezuanshu() {
        return dezuanshu;
    }

    public void setDezuanshu(String dezuanshu) {
        this.dezuanshu = dezuanshu;
    }
}
