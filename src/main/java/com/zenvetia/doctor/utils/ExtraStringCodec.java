/*
 * Packs a message type, the creation time and a body into one string joined by a fixed separator
 * behind a "0_0" marker, and splits such strings back into an ExtraInfo.
 */
package com.zenvetia.doctor.utils;

import java.util.regex.Pattern;

/**
 * 对消息的扩展字段信息进行特定的编写和解析
 */

public class ExtraStringCodec {

    public static String encode(String messageType, String body) {
        long now = System.currentTimeMillis();
        // An empty body leaves a trailing separator that split drops, so the result decodes
        // through the three-part branch.
        String result = "0_0" + "$$-_-##" + messageType + "$$-_-##" + now + "$$-_-##" + body;
        return result;
    }

    public static ExtraInfo decode(String extra) {
        ExtraInfo extInfo = null;
        if(extra != null){
            String sep = "$$-_-##";

            // the separator is split on literally, not as a regular expression
            String[] tmpArr = extra.split(Pattern.quote(sep));
            // Three parts give an ExtraInfo without a body and four give one with a body. Any
            // other count, including a body that contains the separator, returns null, and a
            // non-numeric time throws NumberFormatException.
            if(tmpArr.length == 3 && tmpArr[0].equals("0_0")){
                extInfo = new ExtraInfo(tmpArr[1], Long.valueOf(tmpArr[2]));
            } else if (tmpArr.length == 4 && tmpArr[0].equals("0_0")) {
                extInfo = new ExtraInfo(tmpArr[1], Long.valueOf(tmpArr[2]), tmpArr[3]);
            }
        }
        return extInfo;
    }
}
