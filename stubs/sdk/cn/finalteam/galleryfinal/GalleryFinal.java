// Stand-in for the GalleryFinal photo picker cn.finalteam.galleryfinal.GalleryFinal: picks through the system's picker in PhotoPickActivity.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static CoreConfig coreConfig;

    //正在进行的选择，由 PhotoPickActivity 回答
    static int pendingRequestCode;
    static FunctionConfig pendingConfig;
    static OnHanlderResultCallback pendingCallback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * Unlike GalleryFinal, which fails through the callback when the loader or config is missing,
     * this stub checks nothing before it starts the picker.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        pendingRequestCode = requestCode;
        pendingConfig = config;
        pendingCallback = callback;
        Intent intent = new Intent(coreConfig.context, PhotoPickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        coreConfig.context.startActivity(intent);
    }
}
