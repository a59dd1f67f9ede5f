/*
 * Gson target for the message page. data carries two lists that share the ChatMessage shape:
 * system messages, and the last chat message for each patient. Fields the server leaves out keep
 * Java defaults, so a system message reads 0, false and null for the chat fields, and a chat
 * message reads the same for the system fields.
 */
package com.zenvetia.doctor.bean;

import java.util.List;

/**
 * 消息页的最新消息: 系统消息和各患者的最后一条聊天消息
 */
public class ChatMessageListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ChatMessage> msgInfoList;          // 系统消息
        private List<ChatMessage> lastChatMessageList;  // 聊天消息

        public List<ChatMessage> getMsgInfoList() {
            return msgInfoList;
        }

        public List<ChatMessage> getLastChatMessageList() {
            return lastChatMessageList;
        }

        /**
         * One class for both lists: system messages fill msgCode to read, chat messages name to
         * phone.
         */
        public static class ChatMessage {
            /**
             * type is not in the response. The client sets it afterwards to sort entries into
             * appointment, reminder, diagnosis or chat rows, and until then it reads 0.
             */
            private int type;                   // 列表中的类型, 由客户端设置: 1 预约 2 提醒 3 诊断 4 聊天

            // 系统消息
            private String msgCode;             // 消息代码, 如 APPOINTMENT_INFO
            private String msgId;               // 消息id
            private String createdAt;           // 创建时间
            private String context;             // 消息内容
            private boolean read;               // 是否已读

            // 聊天消息
            private String name;                // 患者姓名
            private String headImage;           // 患者头像
            /**
             * Epoch milliseconds as a long, whereas a system message's createdAt stays the
             * server's string.
             */
            private long time;                  // 消息时间(毫秒)
            private String content;             // 消息内容
            private boolean hasRead;            // 是否已读
            /**
             * Comparing sender with "D" tells whether the doctor wrote the last chat message.
             */
            private String sender;              // 发送方, D 为医生
            private int patientId;              // 患者id
            private String phone;               // 患者手机号(信令账号)

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getMsgCode() {
                return msgCode;
            }

            public String getMsgId() {
                return msgId;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public String getContext() {
                return context;
            }

            public boolean getRead() {
                return read;
            }

            public String getName() {
                return name;
            }

            public String getHeadImage() {
                return headImage;
            }

            public long getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public boolean isHasRead() {
                return hasRead;
            }

            public String getSender() {
                return sender;
            }

            public int getPatientId() {
                return patientId;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
