/*
 * Value object for a decoded message extra: a message type, a timestamp and an optional body. The
 * values are set once in a constructor and read through getters.
 */
package com.zenvetia.doctor.utils;

/**
 * 消息扩展字段解析后的信息, 见 ExtraStringCodec
 */
public class ExtraInfo {

    private String messageType;                 // 消息类型
    private Long time;                          // 编码时的时间戳
    private String body;                        // 消息内容, 可为空

    /**
     * Leaves body null; the three-argument form is for messages that carry content.
     */
    public ExtraInfo(String messageType, Long time) {
        this.messageType = messageType;
        this.time = time;
    }

    public ExtraInfo(String messageType, Long time, String body) {
        this.messageType = messageType;
        this.time = time;
        this.body = body;
    }

    public String getMessageType() {
        return messageType;
    }

    public Long getTime() {
        return time;
    }

    public String getBody() {
        return body;
    }
}
