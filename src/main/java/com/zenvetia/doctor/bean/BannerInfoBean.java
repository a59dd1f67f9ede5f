/*
 * Gson target for the home banner list. data holds one BannerInfo per image, and each gives the
 * image address, a resolution tag such as XHDPI and a link to open on tap, which may be empty.
 */
package com.zenvetia.doctor.bean;

import java.util.List;

/**
 * 首页横幅列表
 */
public class BannerInfoBean {

    private List<BannerInfo> data;

    public List<BannerInfo> getData() {
        return data;
    }

    public static class BannerInfo {
        private String imgResolution;           // 图片分辨率, 如 XHDPI
        private String imgUrl;                  // 图片地址
        private String descUrl;                 // 点击后打开的链接, 可为空

        public String getImgResolution() {
            return imgResolution;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getDescUrl() {
            return descUrl;
        }
    }
}
