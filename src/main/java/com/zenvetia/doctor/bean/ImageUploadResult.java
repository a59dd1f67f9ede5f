/*
 * Carries the outcome of uploading one image: a status code, the source and output file paths, the
 * uploaded object key, the message id and image metadata kept as strings. Being Parcelable, it can
 * be passed through Android Intents or Bundles, and writeToParcel and the Parcel constructor must
 * keep the same field order. loadFromMessageExtraBean and getImgInfo copy the six metadata fields
 * to and from a MessageExtraBean, leaving status, paths, object key and message id out of that
 * exchange.
 */
package com.zenvetia.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageUploadResult implements Parcelable {

    /**
     * Values for status; a new instance starts at RESULT_OK, so a failure has to be set explicitly
     * with RESULT_ERROR.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;

    /**
     * 上传结果
     * <p>
     * 0 ok
     * 1 failed
     */
    private int status = RESULT_OK;             //上传结果，0 ok 1 failed
    private String srcPath;                     // 源图片文件路径
    private String outPath;                     // 压缩后图片文件路径
    private String objectKey;                   // 上传图片后的网路对象名
    private String messageId;                   // 消息id
    private String fileSize;                    // 文件大小
    private String imgHeight;                   // 图片的高度
    private String imgWidth;                    // 图片的宽度
    private String imgFormat;                   // 图片的格式
    private String imgStyle = "0";                   // 图片类型，默认0
    private String imgDirection;                // 图片发送方向

    public ImageUploadResult() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
    }

    public String getImgStyle() {
        return imgStyle;
    }

    public void setImgStyle(String imgStyle) {
        this.imgStyle = imgStyle;
    }

    public String getImgDirection() {
        return imgDirection;
    }

    public void setImgDirection(String imgDirection) {
        this.imgDirection = imgDirection;
    }

    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: status first as an int, then
     * messageId before srcPath and the rest. Reordering one side without the other shifts every
     * string into the wrong field. A null string written by writeString reads back as null, so a
     * null imgStyle stays null here rather than returning to "0".
     */
    protected ImageUploadResult(Parcel in) {
        status = in.readInt();
        messageId = in.readString();
        srcPath = in.readString();
        outPath = in.readString();
        objectKey = in.readString();
        fileSize = in.readString();
        imgHeight = in.readString();
        imgWidth = in.readString();
        imgFormat = in.readString();
        imgStyle = in.readString();
        imgDirection = in.readString();
    }

    /**
     * Write order mirrors the Parcel constructor; a field added to the class must be written and
     * read at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(messageId);
        dest.writeString(srcPath);
        dest.writeString(outPath);
        dest.writeString(objectKey);
        dest.writeString(fileSize);
        dest.writeString(imgHeight);
        dest.writeString(imgWidth);
        dest.writeString(imgFormat);
        dest.writeString(imgStyle);
        dest.writeString(imgDirection);
    }

    /**
     * Static creator the platform uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImageUploadResult> CREATOR = new Parcelable.Creator<ImageUploadResult>() {
        @Override
        public ImageUploadResult createFromParcel(Parcel in) {
            return new ImageUploadResult(in);
        }

        @Override
        public ImageUploadResult[] newArray(int size) {
            return new ImageUploadResult[size];
        }
    };

    /**
     * Copies only the six metadata fields; a null in the bean overwrites the value here, so if the
     * bean's style was set to null, imgStyle becomes null instead of keeping "0".
     */
    public void loadFromMessageExtraBean(MessageExtraBean bean) {
        this.fileSize = bean.getFileSize();
        this.imgHeight = bean.getImgHeight();
        this.imgWidth = bean.getImgWidth();
        this.imgDirection = bean.getImgDirection();
        this.imgStyle = bean.getImgStyle();
        this.imgFormat = bean.getImgFormat();
    }

    /**
     * Builds a new MessageExtraBean on each call, so setting fields on the returned bean doesn't
     * change this object.
     */
    public MessageExtraBean getImgInfo(){
        MessageExtraBean messageExtraBean = new MessageExtraBean();
        messageExtraBean.setImgDirection(this.imgDirection);
        messageExtraBean.setImgFormat(this.imgFormat);
        messageExtraBean.setFileSize(this.fileSize);
        messageExtraBean.setImgHeight(this.imgHeight);
        messageExtraBean.setImgWidth(this.imgWidth);
        messageExtraBean.setImgStyle(this.imgStyle);
        return messageExtraBean;
    }
}
