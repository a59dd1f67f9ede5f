/*
 * Wraps a reply whose data field is one plain string, read through getData.
 */
package com.zenvetia.doctor.bean;

/**
 * data 为一个字符串的返回, 如媒体通道key
 */
public class StringResponseData {

    private String data;

    public String getData() {
        return data;
    }
}
