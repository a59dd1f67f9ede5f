/*
 * Carries one image upload request, made of a message id and a source file path, as a Parcelable
 * so that it fits in an Intent extra. writeToParcel and the Parcel constructor must keep the same
 * field order. CREATOR is the static field the platform uses to rebuild the object.
 */
package com.zenvetia.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so an upload request can travel to ImageUploadIntentService in an Intent.
 */
public class ImageUploadParam implements Parcelable {

    private String messageId;                   // 消息id
    private String filePath;                    // 源图片文件路径

    public ImageUploadParam() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected ImageUploadParam(Parcel in) {
        messageId = in.readString();
        filePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so an unset field comes back as
        // null.
        dest.writeString(messageId);
        dest.writeString(filePath);
    }

    public static final Parcelable.Creator<ImageUploadParam> CREATOR = new Parcelable.Creator<ImageUploadParam>() {
        @Override
        public ImageUploadParam createFromParcel(Parcel in) {
            return new ImageUploadParam(in);
        }

        @Override
        public ImageUploadParam[] newArray(int size) {
            return new ImageUploadParam[size];
        }
    };
}
