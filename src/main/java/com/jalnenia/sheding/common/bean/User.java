/*
 * Profile data of one user, five string fields including isGuanzhu, that can be passed both as a
 * Parcelable between Android components and as a Serializable. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR links the two, so a new field
 * must be added to both at the same position.
 */
package com.jalnenia.sheding.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class User implements Parcelable, Serializable {
    private String id;
    private String name;
    private String sign;
    private String photo;
    private String isGuanzhu;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIsGuanzhu() {
        return isGuanzhu;
    }

    public void setIsGuanzhu(String isGuanzhu) {
        this.isGuanzhu = isGuanzhu;
    }

    public User() {
    }

    /**
     * Parcels carry no field names, so this read order must mirror writeToParcel; swapping two
     * reads would silently swap their values.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.sign = in.readString();
        this.photo = in.readString();
        this.isGuanzhu = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.sign);
        dest.writeString(this.photo);
        dest.writeString(this.isGuanzhu);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
