/*
 * Gson target for the login response. Only id and headImage are mapped from DoctorInfo, so Gson
 * ignores any other response fields and they are absent from the saved JSON.
 */
package com.zenvetia.doctor.bean;

/**
 * 登录返回的医生信息, 也以JSON保存在 XZ_DOCTOR_INFO
 */
public class LoginBean {

    private DoctorInfo data;

    public DoctorInfo getData() {
        return data;
    }

    public static class DoctorInfo {
        private int id;                         // 医生id
        private String headImage;               // 头像地址

        public int getId() {
            return id;
        }

        public String getHeadImage() {
            return headImage;
        }
    }
}
