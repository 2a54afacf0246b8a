/*
 * Static helpers load drawable resources, local files and URL strings into ImageViews through
 * Glide, and empty or measure the Glide disk cache folder. File loads and both loadUrl overloads
 * end in loadUrlWithCallback, which uses defaultOptions unless options are given. A failed
 * thumbnail or preview URL is retried once with its original URL, and a successful load is
 * reported to an optional callback.
 */
package com.rallerex.storage.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.rallerex.storage.RalleRexApplication;

import java.io.File;

public class ImageLoader {

    /**
     * Queues the fallback request on the main looper rather than starting it inside the failing
     * request's listener.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Used whenever no options are passed: images are center-cropped, with a placeholder while
     * loading and the error drawable on failure.
     */
    private static RequestOptions defaultOptions = new RequestOptions().centerCrop().placeholder(com.rallerex.storage.R.drawable.placeholder).error(com.rallerex.storage.R.drawable.error);

    /**
     * 清空disk cache
     */
    public static void clearDiskCache() {
        // Glide's default internal disk cache folder; getDiskCacheSize measures the same path.
        String dirPath = RalleRexApplication.appContext.getCacheDir()+"/image_manager_disk_cache";
        File file = new File(dirPath);
        File [] files = file.listFiles();
        // listFiles gives null when the folder is missing or isn't a directory, so there is
        // nothing to delete.
        if (files == null) {
            return;
        }
        // Only entries directly inside the folder are deleted, and each delete result is ignored.
        for (File f:files) {
            f.delete();
        }
    }

    /**
     * Loads project resources
     */
    public static void loadResource(Context context, int resId, ImageView imageView) {
        Glide.with(context)
                .load(resId)
                .apply(defaultOptions)
                .into(imageView);
    }

    /**
     * Loads local files
     */
    public static void loadFile(Context context, File file, ImageView imageView) {
        // Passing the path sends local files down the URL route, with default options and the
        // thumbnail fallback.
        loadUrl(context, file.getPath(), imageView);
    }

    /**
     * Loads an image from the given path or url
     */
    public static void loadUrl(Context context, String url, ImageView imageView) {
        loadUrl(context, url, imageView, defaultOptions);
    }

    /**
     * Loads an image from the given path or url
     */
    public static void loadUrl(Context context, String url, ImageView imageView, RequestOptions options) {
        loadUrlWithCallback(context, url, imageView, options, null);
    }

    /**
     * Loads an image from the given path or url
     *
     */
    public static void loadUrlWithCallback(final Context context,
                                           final String url,
                                           final ImageView imageView,
                                           final RequestOptions options,
                                           final ImageLoadCallback callback) {
        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        //如果预览图加载失败，则改为加载原图
                        if (url.contains("thumbnail") || url.contains("preview")) {
                            final String originUrl = url.replace("thumbnail", "original").replace("preview", "original");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The wrapper passed here is never null; it forwards to the
                                    // caller's callback only when one was given.
                                    loadUrlWithCallback(context, originUrl, imageView, options, new ImageLoadCallback() {
                                        @Override
                                        public void onOriginalLoaded() {
                                            if (callback != null)
                                                callback.onOriginalLoaded();
                                        }
                                    });
                                }
                            });
                        }
                        // false lets Glide show the error drawable, which a successful retry then
                        // replaces in the same view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Fires on any successful load, so a thumbnail that loads also triggers
                        // onOriginalLoaded.
                        if (callback != null) {
                            callback.onOriginalLoaded();
                        }
                        return false;
                    }
                })
                .into(imageView);
    }


    /**
     * 返回当前磁盘缓存的大小
     */
    public static double getDiskCacheSize() {
        String dirPath = RalleRexApplication.appContext.getCacheDir()+"/image_manager_disk_cache";
        return FileUtil.getFolderSize(new File(dirPath));
    }

    public interface ImageLoadCallback {

        void onOriginalLoaded();
    }
}
