/*
 * One chat message carrying the patient and doctor ids, the sender type, the message id and time,
 * and the content. The constructor sets everything except extra, which only image messages fill
 * through setExtra. A text message keeps extra null, and Gson's default settings leave null fields
 * out of the JSON.
 */
package com.zenvetia.doctor.bean;

/**
 * 一条聊天消息: 以JSON经信令发给对方, 也随 SaveMessageBean 保存到服务器
 */
public class MessageBean {

    private int targetId;                       // 患者id
    private int doctorId;                       // 医生id
    private int type;                           // 1 医生发送 2 患者发送
    private long messageId;                     // 消息id
    private int messageType;                    // 1 文字 2 图片
    private String content;                     // 文字内容或图片地址
    private long time;                          // 消息时间
    private String extra;                       // 图片信息(MessageExtraBean的JSON), 文字消息为空

    public MessageBean(int targetId, int doctorId, int type, long messageId, int messageType, String content, long time) {
        this.targetId = targetId;
        this.doctorId = doctorId;
        this.type = type;
        this.messageId = messageId;
        this.messageType = messageType;
        this.content = content;
        this.time = time;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getContent() {
        return content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
