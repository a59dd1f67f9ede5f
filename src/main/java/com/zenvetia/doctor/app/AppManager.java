/*
 * Tracks app activities on a static stack that callers push to, with the top as the current
 * activity. Finishing the last tracked activity clears the login session. Exiting destroys Agora,
 * finishes all tracked activities and ends the process with System.exit(0). Static helpers check
 * whether a named service or process is running, and send the user to LoginActivity when not
 * logged in.
 */
package com.zenvetia.doctor.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.zenvetia.doctor.ui.activity.user.LoginActivity;

import java.util.List;
import java.util.Stack;

public class AppManager {
	/**
	 * The stack is static and created lazily by pushActivity or currentActivity.
	 */
	private static Stack<Activity> activityStack;
	private static AppManager instance;
	private AppManager(){
		
	}
	public static AppManager getInstance(){
		if (instance == null) {
			synchronized (AppManager.class) {
				instance = new AppManager();
			}
		}
		return instance;
	}
	
	/**
	 * 添加Activity界面
	 */
	public void pushActivity(Activity activity){
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}
	
	/**
	 * 获取正在运行的Activity，即栈顶Activity
	 */
	public Activity currentActivity(){
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// The last element is the most recently pushed activity; an empty stack yields null.
		Activity activity = activityStack.isEmpty() ? null : activityStack.lastElement();
		if (activity == null) {
			return null;
		}
		return activity;
	}
	
	/**
	 * 结束指定Activity
	 */
	public void finishActivity(Activity activity){
		// A size of 1 means this removal empties the stack, so the session is cleared first,
		// before any null check on the argument.
		if (activityStack.size() == 1) {//操作后栈中为空
			LoginSession.clearSession(activity);
		}

		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}
	
	/**
	 * 结束所有
	 */
	public void finishAllActivities(){
		// Every tracked activity is finished by index before the stack is cleared in one step.
		for (int i = 0, size = activityStack.size();i < size;i++){
			if (null != activityStack.get(i)){
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}
	
	/**
	 * 退出应用
	 */
	public void exitApp(Context context){
		// Agora resources are released before activities finish and the process exits; the context
		// argument is not used by destroyAgora.
		destroyAgora(context);
		finishAllActivities();
		System.exit(0);
	}

	public void destroyAgora(Context context){
		AgoraManager.getInstance().destroy();
	}
	
	public static boolean isServiceRunning(Context context, String name) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isRunning = false;
		// At most 30 running services are checked, each compared by full class name.
		List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(30);
		if (infos.size() > 0) {
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).service.getClassName().equals(name)) {
					isRunning = true;
					break;
				}
			}
		}

		return isRunning;
	}
	
	/**
	 * 判断用户是否已经登录
	 */
	public static boolean checkLogin(Context context){
		// When the user is not logged in, the login page is opened from the given context and
		// false is returned.
		if (!AppContext.isLoggedIn) {
			context.startActivity(new Intent(context,LoginActivity.class));
			return false;
		}
		return true;
	}
	
	/**
	 * 判断指定进程是否在运行
	 */
	public static boolean isProcessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    boolean isRunning = false;
	    List<ActivityManager.RunningAppProcessInfo> appsInfo = am.getRunningAppProcesses(); 
	   
	    for(int i = 0 ; i < appsInfo.size() ; i ++){
	    	if(appsInfo.get(i).processName.equals(processName) ){
	    		isRunning = true;
	    	    break ;
	    	}
	    }
	    return isRunning;
	}
}
