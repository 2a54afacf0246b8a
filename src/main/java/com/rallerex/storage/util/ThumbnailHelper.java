package com.rallerex.storage.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Thumbnails of local video files.
 */
public class ThumbnailHelper {

    /**
     * A frame of the video at path, scaled and cropped to width x height; null when the video
     * cannot be read. kind is a MediaStore thumbnail kind, e.g. MINI_KIND.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
