/*
 * Carries one recorded video, its file path and an int type, between processes as a Parcelable
 * that writes and reads the two fields in one fixed order.
 */
package com.alnoVo.DanMuKu.Aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** A recorded video handed to FileUploadService: its file and its type, which name it together. */
public class UserVideo implements Parcelable {

    public final String path;
    public final int type;

    public UserVideo(String path, int type) {
        this.path = path;
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads path then type, so this order must stay the same on both sides.
        dest.writeString(path);
        dest.writeInt(type);
    }

    public static final Creator<UserVideo> CREATOR = new Creator<UserVideo>() {
        @Override
        public UserVideo createFromParcel(Parcel source) {
            return new UserVideo(source.readString(), source.readInt());
        }

        @Override
        public UserVideo[] newArray(int size) {
            return new UserVideo[size];
        }
    };

    @Override
    public String toString() {
        return "UserVideo{" + path + ", type " + type + "}";
    }
}
