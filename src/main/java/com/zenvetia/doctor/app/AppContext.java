/*
 * Application subclass that runs once per process start. It stores the application context, builds
 * the Volley request queue (with a custom socket factory below Lollipop), creates the image
 * loader, and initializes JPush with a custom notification layout. It also holds process-wide
 * static state that other classes read and write: the logged-in doctor, credentials, the Agora
 * uid, session id, extra headers, the unread count and the current call's head image.
 */
package com.zenvetia.doctor.app;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.bean.LoginBean;
import com.zenvetia.doctor.utils.ImageLoaderHelper;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AppContext extends Application {

    //当前context
    public static Context appContext;

    //当前医生信息
    public static LoginBean.DoctorInfo doctorInfo;
    //requestQueue volley请求队列
    public static RequestQueue requestQueue;

    public static ImageLoader imageLoader;

    public static boolean isLoggedIn = false;
    //登录后获取的用户名
    public static String userName;
    public static String userPwd;
    /**
     * Set by AgoraManager.initSignal from the server response and used as the RTC user id for the
     * local video canvas and for joining channels.
     */
    public static int uid;

    public static String sessionId = "";

    public static Map<String, String> extraHeaders = new HashMap<String, String>();

    public static int unreadCount = 0;

    public static String targetHeadImage;

    public void onCreate() {
        super.onCreate();
        // getInstance casts this stored context to AppContext and returns null until onCreate has
        // run.
        appContext = getApplicationContext();

        //带验证的请求队列
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trust anchors, and
                // the first manager returned is cast to X509TrustManager.
                trustManagerFactory.init((KeyStore) null);
                X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                AppSslSocketFactory socketFactory = new AppSslSocketFactory(trustManager);
                HurlStack stack = new HurlStack(null, socketFactory);
                requestQueue = Volley.newRequestQueue(appContext, stack);
            } catch (Exception e) {
                // Any failure here is rethrown unchecked, which stops application start.
                throw new RuntimeException(e);
            }
        } else {requestQueue = Volley.newRequestQueue(appContext);}
        imageLoader = ImageLoaderHelper.createImageLoader();

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        initPush();
        // Only the latest notification is kept in the status bar.
        JPushInterface.setLatestNotificationNumber(this, 1);
    }

    public synchronized static AppContext getInstance() {
        return (AppContext) appContext;
    }

    private void initPush() {
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this,
                R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);

        // 指定定制的 Notification Layout
        // 指定最顶层状态栏小图标
        builder.statusBarDrawable = R.drawable.jpush_notification_icon;

        // 指定下拉状态栏时显示的通知图标
        builder.layoutIconDrawable = R.mipmap.ic_launcher;

        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;  //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、闪光、震动

        // The custom builder is registered under builder id 1.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }
}
