package com.zenvetia.doctor.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Uri 转文件路径
 */
public class FilePathUtils {

    /**
     * A file Uri gives its path. A content Uri of this app's FileProvider ("<package>.provider",
     * roots "external" and "cache" of res/xml/file_paths.xml) is mapped back to its file; any
     * other content Uri is looked up in its DATA column. null when no path is found.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // 本应用 FileProvider 的 Uri, 如 content://<package>.provider/external/zenvetia/temp/1.jpg
        if ((context.getPackageName() + ".provider").equals(uri.getAuthority())) {
            String root = uri.getPathSegments().get(0);
            String rest = uri.getPath().substring(root.length() + 1);
            File dir = "cache".equals(root) ? context.getCacheDir() : Environment.getExternalStorageDirectory();
            return new File(dir, rest).getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
