/*
 * Holds one comment record as plain fields with getters and setters, and lets it travel between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor walk the fields in
 * the same fixed order, and CREATOR uses that constructor to rebuild objects. Adding or moving a
 * field therefore means editing both sequences in the same way. The nested user is written as its
 * own Parcelable, and toString prints every field.
 */
package com.jalnenia.sheding.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {
    private String id;
    /**
     * The only boolean field; it crosses the parcel as a single byte.
     */
    private boolean isnewrecord;
    private String remarks;
    private String createdate;
    private String updatedate;
    private String videoid;
    /**
     * Nested object parcelled through User's own writeToParcel; a null user is written as a null
     * marker and comes back as null.
     */
    private User user;
    /**
     * isreply, iszuozhe and isdianzan are stored as String rather than boolean, so callers compare
     * their text.
     */
    private String isreply;
    private String replyid;
    private String comment;
    private String start;
    private String replyusername;   //相应人的名字
    private String iszuozhe;    //是不是作者
    private String dianzanshu;  //点赞数
    private String isdianzan;   //是不是点赞
    private String gkz;
    private String zuozhe;  //谁是作者
    private String replyCommentContent;  //被回复评论内容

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

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getIsreply() {
        return isreply;
    }

    public void setIsreply(String isreply) {
        this.isreply = isreply;
    }

    public String getReplyid() {
        return replyid;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getReplyusername() {
        return replyusername;
    }

    public void setReplyusername(String replyusername) {
        this.replyusername = replyusername;
    }

    public String getIszuozhe() {
        return iszuozhe;
    }

    public void setIszuozhe(String iszuozhe) {
        this.iszuozhe = iszuozhe;
    }

    public String getDianzanshu() {
        return dianzanshu;
    }

    public void setDianzanshu(String dianzanshu) {
        this.dianzanshu = dianzanshu;
    }

    public String getIsdianzan() {
        return isdianzan;
    }

    public void setIsdianzan(String isdianzan) {
        this.isdianzan = isdianzan;
    }

    public String getGkz() {
        return gkz;
    }

    public void setGkz(String gkz) {
        this.gkz = gkz;
    }

    public String getZuozhe() {
        return zuozhe;
    }

    public void setZuozhe(String zuozhe) {
        this.zuozhe = zuozhe;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public void setReplyCommentContent(String replyCommentContent) {
        this.replyCommentContent = replyCommentContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: the Parcel constructor reads in exactly this
        // sequence, and any mismatch shifts every later value into the wrong field.
        dest.writeString(this.id);
        // true is written as 1 and false as 0.
        dest.writeByte(this.isnewrecord ? (byte) 1 : (byte) 0);
        dest.writeString(this.remarks);
        dest.writeString(this.createdate);
        dest.writeString(this.updatedate);
        dest.writeString(this.videoid);
        // flags are passed on so the nested User sees the same write flags.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.isreply);
        dest.writeString(this.replyid);
        dest.writeString(this.comment);
        dest.writeString(this.start);
        dest.writeString(this.replyusername);
        dest.writeString(this.iszuozhe);
        dest.writeString(this.dianzanshu);
        dest.writeString(this.isdianzan);
        dest.writeString(this.gkz);
        dest.writeString(this.zuozhe);
        dest.writeString(this.replyCommentContent);
    }

    /**
     * Leaves every String and the user null and isnewrecord false.
     */
    public Comment() {
    }

    protected Comment(Parcel in) {
        this.id = in.readString();
        // Any non-zero byte reads back as true.
        this.isnewrecord = in.readByte() != 0;
        this.remarks = in.readString();
        this.createdate = in.readString();
        this.updatedate = in.readString();
        this.videoid = in.readString();
        // User's class loader lets the Parcel find the User class when it rebuilds the nested
        // object.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.isreply = in.readString();
        this.replyid = in.readString();
        this.comment = in.readString();
        this.start = in.readString();
        this.replyusername = in.readString();
        this.iszuozhe = in.readString();
        this.dianzanshu = in.readString();
        this.isdianzan = in.readString();
        this.gkz = in.readString();
        this.zuozhe = in.readString();
        this.replyCommentContent = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when rebuilding Comment objects
     * from a Parcel, including those inside typed lists and arrays.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new Comment[size];
        }
    };

    @Override
    public String toString() {
        // Null fields print as the text null, and user is printed through its own toString.
        return "Comment{" +
                "id='" + id + '\'' +
                ", isnewrecord=" + isnewrecord +
                ", remarks='" + remarks + '\'' +
                ", createdate='" + createdate + '\'' +
                ", updatedate='" + updatedate + '\'' +
                ", videoid='" + videoid + '\'' +
                ", user=" + user +
                ", isreply='" + isreply + '\'' +
                ", replyid='" + replyid + '\'' +
                ", comment='" + comment + '\'' +
                ", start='" + start + '\'' +
                ", replyusername='" + replyusername + '\'' +
                ", iszuozhe='" + iszuozhe + '\'' +
                ", dianzanshu='" + dianzanshu + '\'' +
                ", isdianzan='" + isdianzan + '\'' +
                ", gkz='" + gkz + '\'' +
                ", zuozhe='" + zuozhe + '\'' +
                ", replyCommentContent='" + replyCommentContent + '\'' +
                '}';
    }
}
