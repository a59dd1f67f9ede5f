// Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ImageLoader: how the picker loads thumbnails (the app's UILImageLoader implements it).
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
