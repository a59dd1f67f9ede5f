package com.zenvetia.doctor.utils;

import android.util.Log;

public class CookieUtils {

    /**
     * 从 cookie 字符串中提取 JSESSIONID 和 Domain 两项
     *
     * @param str 以 ; 分隔的 cookie 字符串
     * @return cookie 字符串，格式：JSESSIONID=xxx; Domain=.xxx ；出错或没有 JSESSIONID 时返回空字符串
     */
    public static String extractCookies(String str){
        // Returned unchanged for null input, for input with no JSESSIONID segment, or on any
        // failure.
        String cookie = "";
        StringBuffer sb = new StringBuffer();
        String domain = null;
        String session;
        try{
            String cookieDetails[] = str.split(";");
            for(int i = 0;i<cookieDetails.length;i++){
                if(cookieDetails[i].contains("JSESSIONID")){
                    sb.append(cookieDetails[i]);
                }
                // This matches only with exactly one leading space, as after "; ". The last
                // matching segment wins.
                if(cookieDetails[i].startsWith(" Domain=.")){
                    domain = cookieDetails[i];
                }
            }
            // Without JSESSIONID, lastIndexOf is -1 and substring throws, which leads to "".
            session = sb.substring(sb.lastIndexOf("JSESSIONID"));
        }catch(Exception e){
            //异常了直接返回没cookie的状态
            return cookie;
        }
        cookie = session + (domain == null ? "" : ";"+domain);
        Log.i("xzAgoraEngine", "cookies extracted");
        return cookie;
    }

}
