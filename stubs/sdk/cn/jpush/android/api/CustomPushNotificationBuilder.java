// Stand-in for the JPush SDK's cn.jpush.android.api.CustomPushNotificationBuilder: how the notifications of one builder id look.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    //通知布局及其中图标、标题、正文的 id
    public final int layout;
    public final int iconId;
    public final int titleId;
    public final int textId;

    //状态栏小图标
    public int statusBarDrawable;
    //下拉状态栏时的通知图标
    public int layoutIconDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
        this.layout = layout;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }
}
