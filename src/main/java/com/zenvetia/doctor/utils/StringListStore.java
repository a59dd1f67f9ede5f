/*
 * Appends a value to a string list stored in SharedPrefs under the given key, starting a new list
 * when none is stored. Duplicates are kept, because the value is always added.
 */
package com.zenvetia.doctor.utils;

import android.content.Context;

import java.util.ArrayList;

public class StringListStore {

    public static void appendToStringList(Context context, String key, String value) {
        ArrayList<String> list = (ArrayList<String>) SharedPrefs.getObject(context, key);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(value);
        SharedPrefs.putObject(context, key, list);
    }
}
