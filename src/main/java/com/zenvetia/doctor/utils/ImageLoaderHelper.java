/*
 * Builds a Universal Image Loader configuration from the app context, with memory and disk
 * caching, a seven-day disk cache in the app cache directory and newest-first loading. It then
 * initializes the global ImageLoader with that configuration and returns the singleton.
 */
package com.zenvetia.doctor.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenvetia.doctor.app.AppContext;

import java.io.File;

public class ImageLoaderHelper {

    public static ImageLoader createImageLoader(){

        File cacheDir = StorageUtils.getCacheDirectory(AppContext.getInstance());
        // RGB_565 uses 2 bytes per pixel instead of 4, halving decoded bitmap memory at the cost
        // of alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(AppContext.getInstance())
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2*1024*1024)
                .memoryCacheSizePercentage(13)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(500 * 1024 * 1024) //磁盘缓存的最大空间
                .diskCacheFileCount(100) //可缓存的最大文件数
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) //设置默认显示选项
                .diskCache(new LimitedAgeDiskCache(cacheDir, 60 * 60 * 24 * 7))
                .build();
        // ImageLoader keeps the first configuration it is given; a later call to this method logs
        // a warning and leaves the earlier settings in place.
        ImageLoader.getInstance().init(config);
        return ImageLoader.getInstance();
    }

}
