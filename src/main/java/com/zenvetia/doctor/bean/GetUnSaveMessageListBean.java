/*
 * Gson target for chat messages that are on the server but not yet stored locally. Numbers arrive
 * as long and int, unlike ChatBean's String fields, so storing one in a ChatBean means converting
 * each value.
 */
package com.zenvetia.doctor.bean;

import java.util.List;

/**
 * 服务器上尚未存入本地的聊天消息
 */
public class GetUnSaveMessageListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long messageId;                 // 消息id
        private long time;                      // 消息时间
        private int sender;                     // 1 医生发送 2 患者发送
        private int messageType;                // 1 文字 2 图片
        private String content;                 // 消息内容

        public long getMessageId() {
            return messageId;
        }

        public long getTime() {
            return time;
        }

        public int getSender() {
            return sender;
        }

        public int getMessageType() {
            return messageType;
        }

        public String getContent() {
            return content;
        }
    }
}
