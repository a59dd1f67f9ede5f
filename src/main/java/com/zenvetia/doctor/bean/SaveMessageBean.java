/*
 * Immutable body for saving new chat messages. The constructor sets every field and there are no
 * getters, because the object is only turned into the saveMessageRequest JSON, with Gson reading
 * the fields directly.
 */
package com.zenvetia.doctor.bean;

import java.util.List;

/**
 * 保存到服务器的聊天消息, 以JSON作为 saveMessageRequest 参数发送
 */
public class SaveMessageBean {

    private long messageId;                     // 上次保存到的消息id, 没有则为0
    private int targetId;                       // 患者id
    private int doctorId;                       // 医生id
    private boolean sameChannel;                // 是否仍在同一通话频道
    private List<MessageBean> messageList;      // 新增的消息

    public SaveMessageBean(long messageId, int targetId, int doctorId, boolean sameChannel, List<MessageBean> messageList) {
        this.messageId = messageId;
        this.targetId = targetId;
        this.doctorId = doctorId;
        this.sameChannel = sameChannel;
        this.messageList = messageList;
    }
}
