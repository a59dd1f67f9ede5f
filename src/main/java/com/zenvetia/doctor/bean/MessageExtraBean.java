/*
 * Holds image metadata: file size, height, width, format, style and direction, all as strings.
 * Style and direction default to "0" while the other four start null. ImageUploadResult copies
 * these fields in and out, and toString prints each value quoted.
 */
package com.zenvetia.doctor.bean;

public class MessageExtraBean {

    private String fileSize;                    // 文件大小
    private String imgHeight;                   // 图片的高度
    private String imgWidth;                    // 图片的宽度
    private String imgFormat;                   // 图片的格式
    private String imgStyle = "0";              // 图片类型，默认0
    private String imgDirection = "0";          // 图片发送方向，默认0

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
     * Null fields print as null inside the quotes, for example fileSize='null', so an unset value
     * looks the same as the text null.
     */
    @Override
    public String toString() {
        return "MessageExtraBean{" +
                "fileSize='" + fileSize + '\'' +
                ", imgHeight='" + imgHeight + '\'' +
                ", imgWidth='" + imgWidth + '\'' +
                ", imgFormat='" + imgFormat + '\'' +
                ", imgStyle='" + imgStyle + '\'' +
                ", imgDirection='" + imgDirection + '\'' +
                '}';
    }
}
