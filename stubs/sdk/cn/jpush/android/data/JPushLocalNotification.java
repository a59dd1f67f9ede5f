// Stand-in for the JPush SDK's cn.jpush.android.data.JPushLocalNotification: a notification the app posts itself.
package cn.jpush.android.data;

/**
 * Only these four values are kept; JPush's local notification also carries a broadcast time and
 * extras.
 */
public class JPushLocalNotification {

    private long builderId;
    private String title;
    private String content;
    private long notificationId;

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public long getBuilderId() {
        return builderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }
}
