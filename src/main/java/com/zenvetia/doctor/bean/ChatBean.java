package com.zenvetia.doctor.bean;

/**
 * 聊天界面的一条消息, 也以JSON存入本地聊天记录
 */
public class ChatBean {

    /**
     * All numeric values are kept as Strings: id and time are millisecond timestamps, type is
     * "1" (sent by this side) or "2" (from the other side), messageType is "1" (text) or "2"
     * (image).
     */
    private String id;                          // 消息id
    private String time;                        // 消息时间
    private String type;                        // 1 本方发送 2 对方发送
    private String messageType;                 // 1 文字 2 图片
    private String content;                     // 文字内容, 或图片的本地路径/网络地址
    private String remark;                      // 图片信息(MessageExtraBean的JSON)
    private boolean localMsg;                   // 本地图片, 尚未上传完成
    private boolean sendError;                  // 图片上传失败

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isLocalMsg() {
        return localMsg;
    }

    public void setLocalMsg(boolean localMsg) {
        this.localMsg = localMsg;
    }

    public boolean isSendError() {
        return sendError;
    }

    public void setSendError(boolean sendError) {
        this.sendError = sendError;
    }
}
