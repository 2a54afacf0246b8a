package com.rallerex.storage.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Builds a video thumbnail for args[0] off the main thread. A null result leaves the ImageView
 * unchanged.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public ImageLoadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        return decodeThumbnail(args);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }


    protected Bitmap decodeThumbnail(String... args) {
        try {
            // Any exception, including an empty args array, yields null.
            return ThumbnailHelper.getVideoThumbnail(args[0], 512, 248, MediaStore.Images.Thumbnails.MINI_KIND);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }


    protected void showBitmap(Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        super.onPostExecute(bitmap);
    }

}
