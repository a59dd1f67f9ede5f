/*
 * Runtime permission helper for Activities, support Fragments and platform Fragments. A request
 * goes through showRationaleAndRequest, which either shows a rationale dialog first or asks the
 * system directly through doRequestPermissions. The caller then forwards the system result to
 * onRequestPermissionsResult, which splits permissions into granted and denied lists, notifies
 * PermissionCallbacks receivers and, when nothing was denied, reflectively runs methods marked
 * OnPermissionGranted. After a denial, arePermissionsPermanentlyDenied and showSettingsDialog let
 * the caller send the user to the app's settings screen.
 */
package com.zenvetia.doctor.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * sdk大于等于23时做动态权限请求入口
 */
public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getCanonicalName();

    /**
     * 对于所有的权限的单个判断
     * @param permissions 权限名称
     * @return true所有的权限都被授予
     */
    public static boolean hasPermissions(Context context,String... permissions){
        // Before API 23 permissions are granted at install time, so no runtime check is done.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        // Stops at the first missing permission; an empty permission list yields true.
        for(String permission:permissions){
            boolean hasPermission = ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
            if(!hasPermission){
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the platform OK and Cancel strings for the dialog buttons.
     */
    public static void requestPermissionsWithRationale(Object activity,String rationale,int requestCode,String... permissions){
        showRationaleAndRequest(activity,rationale, android.R.string.ok, android.R.string.cancel,requestCode,permissions);
    }

    public static void showRationaleAndRequest(Object activity,String rationale,int okTitle,int cancelTitle,int requestCode,String... permissions){
        checkCaller(activity);
        boolean shouldShow = false;
        // The || short-circuits, so once one permission needs a rationale the rest are not
        // queried; one such permission is enough to show the dialog for the whole set.
        for (String perm : permissions) {
            shouldShow = shouldShow || shouldShowRationale(activity, perm);
        }

        // When no rationale is wanted, as on a first request or after a permanent denial, the
        // system prompt is requested directly.
        if (shouldShow) {
            showRationaleDialog(activity, rationale, okTitle, cancelTitle, requestCode, permissions);
        } else {
            doRequestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 弹出提示信息
     */
    private static void showRationaleDialog(final Object activity,String rationale,int okTitle,int cancelTitle,final int requestCode,final String... permissions){
        // A fragment resolves to its host Activity, which is null when the fragment isn't
        // attached; that case throws instead of building a dialog without a window.
        Activity context = getActivityFrom(activity);
        if(context == null){
            throw new IllegalStateException("Can't show rationale dialog for null Activity");
        }
        // Not cancelable, so back press or an outside tap can't dismiss it without one of the two
        // button outcomes.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(rationale)
                .setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doRequestPermissions(activity,permissions,requestCode);
                    }
                })
                .setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports the whole requested set as denied, but only when the host
                        // itself implements PermissionCallbacks; otherwise nothing is reported.
                        if(activity instanceof PermissionCallbacks){
                            ((PermissionCallbacks)activity).onPermissionDenied(requestCode, Arrays.asList(permissions));
                        }
                    }
                })
                .create().show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void doRequestPermissions(Object activity,String[] permissions,int requestCode){
        checkCaller(activity);

        if (activity instanceof Activity) {
            // ActivityCompat covers older API levels for an Activity; the Fragment branches send
            // the result to that fragment's own onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) activity, permissions, requestCode);
        } else if (activity instanceof Fragment) {
            ((Fragment) activity).requestPermissions(permissions, requestCode);
        } else if (activity instanceof android.app.Fragment) {
            ((android.app.Fragment) activity).requestPermissions(permissions, requestCode);
        }
    }

    /**
     * grantResults must match permissions index for index; empty arrays produce empty lists and so
     * no callbacks and no annotated-method call.
     */
    public static void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults,Object... receivers){
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for(int i=0,len = permissions.length;i<len;i++){
            String perm = permissions[i];
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                granted.add(perm);
            }else{
                denied.add(perm);
            }
        }

        // Each receiver is handled on its own: a PermissionCallbacks implementor may get both a
        // granted and a denied call for one result, for example granted [CAMERA] and denied
        // [RECORD_AUDIO].
        for(Object o: receivers){
            if(!granted.isEmpty() && o instanceof PermissionCallbacks){
                ((PermissionCallbacks)o).onPermissionGranted(requestCode,granted);
            }

            if(!denied.isEmpty() && o instanceof PermissionCallbacks){
                ((PermissionCallbacks)o).onPermissionDenied(requestCode,denied);
            }

            // The annotated-method path runs for any receiver, PermissionCallbacks or not, but
            // only when nothing was denied; a mix of grants and denials skips it.
            if(!granted.isEmpty() && denied.isEmpty()){
                invokeDefaultMethod(o,requestCode);
            }
        }
    }

    private static void invokeDefaultMethod(Object activity,int requestCode){
        // getDeclaredMethods covers only the receiver's own class, so methods declared in a
        // superclass are not found; private ones are included, which is why accessibility is
        // forced below.
        Method[] methods = activity.getClass().getDeclaredMethods();
        for(Method method: methods){
            if(method.isAnnotationPresent(OnPermissionGranted.class)){
                OnPermissionGranted perm = method.getAnnotation(OnPermissionGranted.class);
                // Every method whose annotation code matches runs, so two methods tagged with the
                // same code both execute, in no guaranteed order.
                if(perm.requestCode() == requestCode){
                    // A matching method that takes parameters can't be invoked without arguments,
                    // so it raises a RuntimeException that escapes onRequestPermissionsResult.
                    if(method.getParameterTypes().length > 0){
                        throw new RuntimeException("Cannot execute method"+method.getName()+" because it is non-void method and/or has input parameters.");
                    }

                    try{
                        if(!method.isAccessible()){
                            method.setAccessible(true);
                        }

                        method.invoke(activity);
                    }catch(IllegalAccessException e){
                        Log.e(TAG, "runDefaultMethod: IllegalAccessException", e);
                    }catch(InvocationTargetException e){
                        Log.e(TAG, "runDefaultMethod: InvocationTargetException", e);
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Object activity,String permission){
        if(activity instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) activity, permission);
        }else if(activity instanceof Fragment){
            return ((Fragment)activity).shouldShowRequestPermissionRationale(permission);

        }else if(activity instanceof android.app.Fragment){
            return ((android.app.Fragment)activity).shouldShowRequestPermissionRationale(permission);
        }else{
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Activity getActivityFrom(Object activity){
        if(activity instanceof Activity){
            return (Activity)activity;
        }else if(activity instanceof Fragment){
            return ((Fragment) activity).getActivity();
        }else if(activity instanceof android.app.Fragment){
            return ((android.app.Fragment)activity).getActivity();
        }else{
            return null;
        }
    }

    /**
     * 是否有权限被永久性拒绝
     * @return true 至少一个权限被永久性拒绝
     */
    public static boolean arePermissionsPermanentlyDenied(Object activity,List<String> deniedPerm){
        // Returns on the first permanent denial; an empty list yields false.
        for(String perm: deniedPerm){
            if(isPermissionPermanentlyDenied(activity,perm)){
                return true;
            }
        }
        return false;
    }

    public static boolean isPermissionPermanentlyDenied(Object activity,String deniedPerm){
        // Meant for use after a denial: when no rationale is offered at that point the system
        // won't prompt again, so the inverse of shouldShowRationale stands for permanent denial.
        // Before any request it also returns true, since no rationale is due yet.
        return !shouldShowRationale(activity,deniedPerm);
    }

    /**
     * A null negative listener lets Cancel just dismiss the dialog; the settings return arrives in
     * the Activity's onActivityResult under requestCode, or under 3249 if requestCode is zero or
     * below.
     */
    public static void showSettingsDialog(Activity activity,String rationale,String title,String positiveButton,String negativeButton,int requestCode){
        new AppSettingsDialog.Builder(activity,rationale)
                .setTitle(title).setPositiveText(positiveButton)
                .setNegativeButton(negativeButton, null)
                .setRequestCode(requestCode).build().show();
    }

    private static void checkCaller(Object activity){
        if(activity == null){
            throw new NullPointerException("Activity or Fragment should not be null");
        }

        boolean isActivityCaller = activity instanceof Activity;
        boolean isSupportFragmentCaller = activity instanceof Fragment;
        boolean isAppFragmentCaller = activity instanceof android.app.Fragment;
        boolean isMinSdk23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        // && binds tighter than ||, so a platform Fragment passes only on API 23 or later, while
        // Activities and support Fragments pass on any level.
        if(isSupportFragmentCaller || isActivityCaller || isMinSdk23 && isAppFragmentCaller){
            return;
        }else if(isAppFragmentCaller){
            throw new IllegalArgumentException("Target SDK needs to be greater than 23 if caller is android.app.Fragment");
        }else{
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment");
        }
    }

    /**
     * Extends the platform result callback so an implementor also receives
     * onRequestPermissionsResult and can forward it to the static method above.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback{
        void onPermissionGranted(int requestCode,List<String> perms);
        void onPermissionDenied(int requestCode,List<String> perms);
    }
}
