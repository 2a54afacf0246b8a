package com.rallerex.storage.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.widget.Toast;

import com.rallerex.storage.R;
import com.rallerex.storage.activity.PDFPreviewActivity;
import com.rallerex.storage.activity.TxtReaderActivity;
import com.rallerex.storage.showImagePagerActivity.view.VideoActivity;
import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * File names, types, icons, sizes and paths. The type codes are the box's FileType values: 0 other,
 * 1 folder, 2 photo, 3 video, 4 audio, 5 document.
 */
public class FileUtil {

    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mov", "avi", "mkv", "3gp", "wmv", "flv", "m4v", "rmvb", "ts");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "flac", "m4a", "ogg", "wma", "amr", "ape");
    private static final List<String> DOCUMENT = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx");

    /**
     * The client id DeviceId saved on an earlier run, or null when none was saved yet.
     */
    public static String getSavedDeviceId() {
        SharedPreferences prefs = RalleRexApplication.appContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        return prefs.getString("device_id", null);
    }

    /**
     * No device needs another way of making its client id, so DeviceIdProvider always generates
     * one.
     */
    public static boolean isSpecialDevice() {
        return false;
    }

    /**
     * The root of the shared external storage, e.g. /storage/emulated/0.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getSdCardPath() {
        return getRootPath();
    }

    public static boolean isStorageReady() {
        return new File(AppPrefs.getDownloadPath(RalleRexApplication.appContext)).isDirectory();
    }

    /**
     * Creates the download folder.
     */
    public static void prepareStorage() {
        new File(AppPrefs.getDownloadPath(RalleRexApplication.appContext)).mkdirs();
    }

    /**
     * Asks the media scanner to index the camera folder, so the photo queries see new shots.
     */
    public static void scanLocalFiles() {
        MediaScannerConnection.scanFile(RalleRexApplication.appContext, new String[]{StorageUtils.getCameraDirectory()}, null, null);
    }

    /**
     * A file:// URI gives its path; a content:// URI is copied into the app's cache under its
     * display name and gives that copy, or null when it cannot be read.
     */
    public static String resolveUriPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = RalleRexApplication.appContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                File copy = new File(RalleRexApplication.appContext.getCacheDir(), toSafeFileName(cursor.getString(0)));
                try (Source in = Okio.source(resolver.openInputStream(uri)); BufferedSink out = Okio.buffer(Okio.sink(copy))) {
                    out.writeAll(in);
                }
                return copy.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return null;
    }

    /**
     * The last path segment, e.g. /a/b.jpg gives b.jpg.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file name at the end of a download URL, e.g. .../download_v2?path=/a/b.mp4 gives b.mp4.
     */
    public static String getFileTitle(String url) {
        return getFileName(url);
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The type code from the extension: 2 photo, 3 video, 4 audio, 5 document, 0 anything else.
     */
    public static int getFileType(String name) {
        String ext = getExtension(name);
        if (PHOTO.contains(ext)) {
            return 2;
        } else if (VIDEO.contains(ext)) {
            return 3;
        } else if (AUDIO.contains(ext)) {
            return 4;
        } else if (DOCUMENT.contains(ext)) {
            return 5;
        }
        return 0;
    }

    public static boolean isImageFile(File file) {
        return getFileType(file.getName()) == 2;
    }

    public static boolean isVideoFile(String name) {
        return getFileType(name) == 3;
    }

    public static boolean isAudioFile(String name) {
        return getFileType(name) == 4;
    }

    /**
     * Gif and svg images get no thumbnail from the box.
     */
    public static boolean hasNoThumbnail(String name) {
        String ext = getExtension(name);
        return ext.equals("gif") || ext.equals("svg");
    }

    /**
     * The list icon for the type the name gives.
     */
    public static int getFileIconRes(String name) {
        switch (getFileType(name)) {
            case 2:
                return R.drawable.icn_list_photo;
            case 3:
                return R.drawable.icn_list_video;
            case 4:
                return R.drawable.icn_list_music;
            case 5:
                return R.drawable.icn_list_document;
            default:
                return R.drawable.icn_list_other;
        }
    }

    public static int getIconRes(String name) {
        return getFileIconRes(name);
    }

    public static int getFileIcon(String name) {
        return getFileIconRes(name);
    }

    /**
     * The upper-case extension shown as the file's type, e.g. a.jpg gives JPG.
     */
    public static String getTypeName(String name) {
        return getExtension(name).toUpperCase(Locale.US);
    }

    public static boolean isFolder(FileBean file) {
        return file.getFileType() == 1;
    }

    /**
     * Folders cannot be downloaded.
     */
    public static boolean isUnsupported(FileBean file) {
        return isFolder(file);
    }

    /**
     * The box path of a file from the local file table, e.g. "/Photos/a.jpg".
     */
    public static String getFilePath(Context context, int fileId) {
        return StorageDatabase.getInstance().getFilePath(fileId);
    }

    /**
     * Like getFilePath, but the root folder (id 1) gives "/".
     */
    public static String getFolderPath(Context context, int folderId) {
        return folderId <= 1 ? "/" : getFilePath(context, folderId);
    }

    public static String getPathById(Context context, int folderId) {
        return getFolderPath(context, folderId);
    }

    public static String getDisplayPath(Context context, int folderId) {
        return getFolderPath(context, folderId);
    }

    /**
     * Replaces the characters a local file name cannot hold with "_".
     */
    public static String toSafeFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String formatSize(Context context, long size) {
        return formatFileSize(context, size);
    }

    public static String formatFileSizeOf(File file) {
        return formatFileSize(RalleRexApplication.appContext, file.length());
    }

    /**
     * The total size in MB of the files under a folder.
     */
    public static double getFolderSize(File dir) {
        double size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length() / 1048576.0;
            }
        }
        return size;
    }

    /**
     * Opens a box file in its viewer: video in the video screen, .txt in the text reader, .pdf in
     * the PDF screen (each gets the file as extra "bean"). Other files show a toast.
     */
    public static void openFile(Context context, FileBean file) {
        Class<?> viewer;
        String ext = getExtension(file.getFileName());
        if (isVideoFile(file.getFileName())) {
            viewer = VideoActivity.class;
        } else if (ext.equals("txt")) {
            viewer = TxtReaderActivity.class;
        } else if (ext.equals("pdf")) {
            viewer = PDFPreviewActivity.class;
        } else {
            Toast.makeText(context, R.string.file_open_unsupported, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, viewer);
        intent.putExtra("bean", file);
        context.startActivity(intent);
    }
}
