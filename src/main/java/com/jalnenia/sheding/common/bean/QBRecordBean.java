/*
 * Holds one record as String fields plus a nested User and one boolean, with getters and setters,
 * and carries it across Android components as a Parcelable. writeToParcel and the Parcel
 * constructor list the fields in the same order, and CREATOR relies on that order to rebuild the
 * object. A new field must be added to both sequences at the same position, or it is lost or
 * misread. Unlike Comment in the same package, this class has no custom toString.
 */
package com.jalnenia.sheding.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QBRecordBean implements Parcelable {

    private String id;
    private boolean isnewrecord;
    private String remarks;
    private String createdate;
    /**
     * createDate is a separate field from createdate: the two differ only in letter case, and each
     * has its own accessor pair and its own parcel slot, placed right after createdate.
     */
    private String createDate;
    private String updatedate;
    /**
     * Nested Parcelable that may be null; the parcel round trip keeps a null as null.
     */
    private User user;
    private String type;
    /**
     * coincount, jine and zuanshu are held as String, so callers must parse them before doing
     * arithmetic.
     */
    private String coincount;
    private String getdate;
    private String reason;
    private String iszengsong;
    private String zengsonguserid;
    private String begincoincount;
    private String endcoincount;
    private String begingetdate;
    private String endgetdate;
    private String start;
    private String jine;
    private String zuanshu;


    /**
     * The accessors for createDate, jine and zuanshu come first here, but writeToParcel alone sets
     * the parcel order.
     */
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getJine() {
        return jine;
    }

    public void setJine(String jine) {
        this.jine = jine;
    }

    public String getZuanshu() {
        return zuanshu;
    }

    public void setZuanshu(String zuanshu) {
        this.zuanshu = zuanshu;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIsnewrecord() {
        return isnewrecord;
    }

    public void setIsnewrecord(boolean isnewrecord) {
        this.isnewrecord = isnewrecord;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoincount() {
        return coincount;
    }

    public void setCoincount(String coincount) {
        this.coincount = coincount;
    }

    public String getGetdate() {
        return getdate;
    }

    public void setGetdate(String getdate) {
        this.getdate = getdate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getIszengsong() {
        return iszengsong;
    }

    public void setIszengsong(String iszengsong) {
        this.iszengsong = iszengsong;
    }

    public String getZengsonguserid() {
        return zengsonguserid;
    }

    public void setZengsonguserid(String zengsonguserid) {
        this.zengsonguserid = zengsonguserid;
    }

    public String getBegincoincount() {
        return begincoincount;
    }

    public void setBegincoincount(String begincoincount) {
        this.begincoincount = begincoincount;
    }

    public String getEndcoincount() {
        return endcoincount;
    }

    public void setEndcoincount(String endcoincount) {
        this.endcoincount = endcoincount;
    }

    public String getBegingetdate() {
        return begingetdate;
    }

    public void setBegingetdate(String begingetdate) {
        this.begingetdate = begingetdate;
    }

    public String getEndgetdate() {
        return endgetdate;
    }

    public void setEndgetdate(String endgetdate) {
        this.endgetdate = endgetdate;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    /**
     * Leaves all fields null and isnewrecord false.
     */
    public QBRecordBean() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back; jine and zuanshu
        // come last.
        dest.writeString(this.id);
        // Written as 1 or 0.
        dest.writeByte(this.isnewrecord ? (byte) 1 : (byte) 0);
        dest.writeString(this.remarks);
        dest.writeString(this.createdate);
        dest.writeString(this.createDate);
        dest.writeString(this.updatedate);
        // The nested User receives the same flags.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.type);
        dest.writeString(this.coincount);
        dest.writeString(this.getdate);
        dest.writeString(this.reason);
        dest.writeString(this.iszengsong);
        dest.writeString(this.zengsonguserid);
        dest.writeString(this.begincoincount);
        dest.writeString(this.endcoincount);
        dest.writeString(this.begingetdate);
        dest.writeString(this.endgetdate);
        dest.writeString(this.start);
        dest.writeString(this.jine);
        dest.writeString(this.zuanshu);
    }

    /**
     * Must read in exactly the writeToParcel order; reading createDate before createdate, for
     * example, would swap the two dates.
     */
    protected QBRecordBean(Parcel in) {
        this.id = in.readString();
        // Any non-zero byte means true.
        this.isnewrecord = in.readByte() != 0;
        this.remarks = in.readString();
        this.createdate = in.readString();
        this.createDate = in.readString();
        this.updatedate = in.readString();
        // User's class loader is needed for the Parcel to find the User class.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.type = in.readString();
        this.coincount = in.readString();
        this.getdate = in.readString();
        this.reason = in.readString();
        this.iszengsong = in.readString();
        this.zengsonguserid = in.readString();
        this.begincoincount = in.readString();
        this.endcoincount = in.readString();
        this.begingetdate = in.readString();
        this.endgetdate = in.readString();
        this.start = in.readString();
        this.jine = in.readString();
        this.zuanshu = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild QBRecordBean objects,
     * also inside typed lists and arrays.
     */
    public static final Creator<QBRecordBean> CREATOR = new Creator<QBRecordBean>() {
        @Override
        public QBRecordBean createFromParcel(Parcel source) {
            return new QBRecordBean(source);
        }

        @Override
        public QBRecordBean[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new QBRecordBean[size];
        }
    };
}
