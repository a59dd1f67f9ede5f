/*
 * Gson target for the server's Agora signaling config, kept as a string map under data and read by
 * key.
 */
package com.zenvetia.doctor.bean;

import java.util.Map;

/**
 * 声网信令配置: data 中有 appId、signalToken、uid
 */
public class AgoraInfo {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
