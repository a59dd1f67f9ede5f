package com.zenvetia.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Shared preferences utils functions
 */
public class SharedPrefs {

    public static String prefsFileName = "xz_prefer";

    /**
     * put a {@link String} to preferences.
     *
     * @param context : context to open preferences
     * @param key     : key to identificate preference item
     * @param value   : value to be stored
     * @return true:success to put data to preferences,false:failed to put
     */
    public static boolean putString(Context context, String key, String value) {
        // All helpers in this class read and write this one file. It is a public, non-final
        // static, so reassigning it sends every later call to a different file.
        SharedPreferences settings = context.getSharedPreferences(
                prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks until the write finishes; its result is the
        // return value. Under SharedPreferences rules, a null value removes the key.
        return editor.commit();
    }

    /**
     * get a {@link String} from preferences.
     *
     * @param context : context to open preferences
     * @param key     : key to identificate preference item
     * @return the {@link String} value if has stored the item,null if not
     */
    public static String getString(Context context, String key) {
        // A missing key yields null.
        return getStringOrDefault(context, key, null);
    }

    /**
     * get a {@link String} from preferences.
     *
     * @param context      : context to open preferences
     * @param key          : key to identificate preference item
     * @param defaultValue : default value
     * @return the {@link String} value if has stored the item,default value if not
     */
    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                prefsFileName, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        // -1 is also what a missing key returns, so a stored -1 cannot be told apart from no
        // entry.
        return getIntOrDefault(context, key, -1);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return settings.getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        // -1 is also what a missing key returns, so a stored -1 looks the same as an absent one.
        return getLongOrDefault(context, key, -1);
    }

    public static long getLongOrDefault(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBooleanOrDefault(context, key, false);
    }

    //get boolean data from preferences with default value
    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * put a Java Object to preferences.
     *
     * @param context : context to open preferences
     * @param key:    key to identificate preference item
     * @param value:  Java Object, null removes the item
     * @return true:success to put data to preferences,false:failed to put
     */
    public static boolean putObject(Context context, String key, Object value) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        boolean success = false;
        // Null deletes the entry, so a later getObject returns null for this key.
        if (value == null) {
            editor.remove(key);
            success = editor.commit();
        } else {
            String base64;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream objOut;
            try {
                // The value and everything it references must be Serializable. Otherwise
                // writeObject throws an IOException, and the method returns false with the old
                // stored item left in place.
                objOut = new ObjectOutputStream(out);
                objOut.writeObject(value);
            } catch (IOException e) {
                e.printStackTrace();
                return success;
            }
            byte[] bytes = out.toByteArray();
            // Base64.DEFAULT inserts line breaks in long output. getObject decodes with the same
            // flag, which accepts them.
            base64 = new String(Base64.encode(bytes, Base64.DEFAULT));
            try {
                out.close();
                objOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The object is stored as Base64 text, so getString on this key returns that text, not
            // the object.
            editor.putString(key, base64);
            success = editor.commit();
        }
        return success;
    }

    /**
     * get a Java Object from preferences.
     *
     * @param context : context to open preferences
     * @param key     : key to identificate preference item
     * @return the Java Object if has stored the item,null if not or on error
     */
    public static Object getObject(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        Object obj = null;
        try {
            // The empty default makes a missing key and an empty stored string both return null.
            String base64 = settings.getString(key, "");
            if (base64 == null || base64.equals("")) {
                return null;
            }
            // Any failure returns null, for example text that is not valid Base64, bytes that are
            // not a serialized stream, or a class that can no longer be loaded.
            byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream bis = new ObjectInputStream(bais);
            obj = bis.readObject();
            bais.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * This removes every key in the file, not only those written by one helper.
     */
    public static boolean clearAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        return editor.commit();
    }
}
