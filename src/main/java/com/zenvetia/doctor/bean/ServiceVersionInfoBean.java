/*
 * Holds the server's reply about the newest release. Its data object carries the version number
 * that is compared with the installed versionCode, the package download address, the version name
 * and size, the upgrade notes and the force flag. Every field is read through a getter only.
 */
package com.zenvetia.doctor.bean;

/**
 * 服务器上的最新版本信息
 */
public class ServiceVersionInfoBean {

    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }

    /**
     * No setters exist, so nothing in this class changes the fields after they are filled.
     */
    public static class VersionInfo {
        private int serverVersion;              // 最新版本号, 与 versionCode 比较
        private String updateUrl;               // 安装包下载地址
        private String versionName;             // 版本名
        private String appSize;                 // 安装包大小
        private String upgradeInfo;             // 更新说明
        private int lastForce;                  // 1 强制更新

        public int getServerVersion() {
            return serverVersion;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getAppSize() {
            return appSize;
        }

        public String getUpgradeInfo() {
            return upgradeInfo;
        }

        public int getLastForce() {
            return lastForce;
        }
    }
}
