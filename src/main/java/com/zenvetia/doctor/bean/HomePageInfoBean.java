/*
 * Gson target for the doctor home page. data holds a count block, the unread message count and one
 * page of appointments. The nested BannerInfoBean is a separate class from the top-level
 * BannerInfoBean of the same name; it carries only the doctor's appointment count.
 */
package com.zenvetia.doctor.bean;

import java.util.List;

/**
 * 医生首页信息: 预约数、未读消息数和预约列表(每页10条)
 */
public class HomePageInfoBean {

    private HomePageInfo data;

    public HomePageInfo getData() {
        return data;
    }

    public static class HomePageInfo {
        private BannerInfoBean bannerInfo;
        private int msgCounts;                  // 未读消息数
        private List<AppointmentsBean> appointments;

        public BannerInfoBean getBannerInfo() {
            return bannerInfo;
        }

        public int getMsgCounts() {
            return msgCounts;
        }

        public List<AppointmentsBean> getAppointments() {
            return appointments;
        }

        public static class BannerInfoBean {
            private int myAppointments;         // 我的预约数

            public int getMyAppointments() {
                return myAppointments;
            }
        }

        public static class AppointmentsBean {
            private int orderId;                        // 预约单id
            private int patientId;                      // 患者id
            private String phone;                       // 患者手机号(信令账号)
            private String patientName;                 // 患者姓名
            private String patientHeadImage;            // 患者头像
            /**
             * A single display string that holds both start and end, so it cannot be compared as a
             * time without parsing.
             */
            private String treatTime;                   // 就诊时间, 如 2018.05.02 09:00 - 09:30
            private String appointmentType;             // 预约类型
            private String therapyMode;                 // 就诊方式, APP 为线上会话
            private String patientInformationContent;   // 症状描述
            /**
             * Seconds as a long. For example, 5400 means the visit begins in 90 minutes.
             */
            private long remainTimeInSeconds;           // 距就诊开始的秒数

            public int getOrderId() {
                return orderId;
            }

            public int getPatientId() {
                return patientId;
            }

            public String getPhone() {
                return phone;
            }

            public String getPatientName() {
                return patientName;
            }

            public String getPatientHeadImage() {
                return patientHeadImage;
            }

            public String getTreatTime() {
                return treatTime;
            }

            public String getAppointmentType() {
                return appointmentType;
            }

            public String getTherapyMode() {
                return therapyMode;
            }

            public String getPatientInformationContent() {
                return patientInformationContent;
            }

            public long getRemainTimeInSeconds() {
                return remainTimeInSeconds;
            }
        }
    }
}
