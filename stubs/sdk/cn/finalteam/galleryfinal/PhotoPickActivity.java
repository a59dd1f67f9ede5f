// Stand-in for GalleryFinal's picker screen cn.finalteam.galleryfinal.PhotoPickActivity: asks the system's picker for images and answers the pending callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoPickActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // GalleryFinal lists photos in its own grid; this stub hands the choice to the
            // system's content picker instead.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, GalleryFinal.pendingConfig.mutiSelectMaxSize > 1);
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int code = GalleryFinal.pendingRequestCode;
        int max = GalleryFinal.pendingConfig.mutiSelectMaxSize;
        GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.pendingCallback;
        GalleryFinal.pendingCallback = null;

        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < max; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }

        if (uris.isEmpty()) {
            callback.onHanlderFailure(code, "没有选择图片");
        } else {
            try {
                List<PhotoInfo> photos = new ArrayList<>();
                for (Uri uri : uris) {
                    PhotoInfo info = new PhotoInfo();
                    info.setPhotoPath(toPath(uri));
                    photos.add(info);
                }
                callback.onHanlderSuccess(code, photos);
            } catch (IOException e) {
                callback.onHanlderFailure(code, "读取图片失败");
            }
        }
        finish();
    }

    /**
     * file 的 Uri 直接用其路径，其它(content)的复制到缓存目录。
     */
    private String toPath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File out = File.createTempFile("photo_", ".jpg", getCacheDir());
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        } finally {
            in.close();
            os.close();
        }
        return out.getPath();
    }
}
