/*
 * Reads camera photos and videos from the Android MediaStore and turns each row into a bean for
 * the file lists. It also maps a single file path to a local id string. Every id built here is the
 * value of DeviceIdProvider.getDeviceId followed by the MediaStore _ID, or by the file name when
 * no row is found. listImages scans images and then videos under StorageUtils.getCameraDirectory,
 * and deletes rows whose file is gone. listVideos scans only videos in the public DCIM folder, and
 * each query opens and closes its own cursor.
 */
package com.rallerex.storage.media.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.IoUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.StorageUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MediaQueryHelper {

    private static MediaQueryHelper instance;

    private MediaQueryHelper(){
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances. The class
     * holds no other state, so every caller shares this one object.
     */
    public static synchronized MediaQueryHelper getInstance(){
        if (instance ==null){
            instance = new MediaQueryHelper();
        }
        return instance;
    }

    /**
     * 获取图片路径对应的短id
     */
    public String getImageLocalId(String path,Context context) {
        // The prefix is read before the query so that both return paths can use it.
        String prefix = DeviceIdProvider.getDeviceId(context);
        int imageId = 0;
        Cursor cursor = null;
        try {
            // Matches the _data column exactly, and the null projection returns all columns. Only
            // the first matching row is read.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToNext()) {
                imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            }
        } catch (Exception e) {
            // A failed query is only printed. imageId stays 0, so the method falls back to the
            // file-name form below.
            ThrowableExtension.printStackTrace(e);
        }finally {
            IoUtil.close(cursor);
        }
        // Zero means no row was read. For example, prefix "A" with _ID 42 gives "A42", while a
        // path with no row gives "A" followed by FileUtil.getFileName(path).
        if (imageId == 0) {
            return prefix + FileUtil.getFileName(path);
        }
        return prefix + imageId;
    }


    /**
     * 查询相机目录中的照片和视频信息的方法
     */
    public  List<DynamicFileBean> listImages(Context context) {
        LogUtil.debug("获取本地照片");
        List<DynamicFileBean> dynamicFileBeans = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String cameraDirectory = StorageUtils.getCameraDirectory();
        // 扫描文件
        Cursor cursor = null;
        try {
            // The LIKE pattern is the directory plus "%", so it matches every path that begins
            // with that string, nested folders included. With no sort order given, rows come back
            // in the provider's order.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data like ? ", new String[]{cameraDirectory + "%"}, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int fileSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                int locaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                int modifiedTime = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                File file = new File(path);
                // A row is turned into a bean only when its file still exists on disk. Otherwise
                // that _id is deleted from the image table.
                if (file.exists()) {
                    DynamicFileBean dynamicFileBean = new DynamicFileBean();
                    // The fileId is the hash of a fresh random UUID. It differs on every call and
                    // cannot match the same file across two scans.
                    dynamicFileBean.setFileId(UUID.randomUUID().hashCode());
                    dynamicFileBean.setFileName(file.getName());
                    // This localId has the same form that getImageLocalId returns for a path with
                    // a row, so the two can be compared.
                    dynamicFileBean.setLocalId(DeviceIdProvider.getDeviceId(context) + locaId);
                    dynamicFileBean.setPath(path);
                    dynamicFileBean.setFileSize(fileSize);
                    dynamicFileBean.setAddTime(addTime);
                    // Image rows are tagged 2 and video rows below are tagged 3.
                    dynamicFileBean.setFileType(2);
                    dynamicFileBean.setModifiedTime(modifiedTime);
                    dynamicFileBeans.add(dynamicFileBean);
                } else {
                    // 文件已不存在，删除媒体库中的记录
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id = ?", new String[]{String.valueOf(locaId)});
                }
            }
        } catch (Exception e) {
            // An exception ends the image loop but keeps the beans already added. The video query
            // below still runs.
            ThrowableExtension.printStackTrace(e);
        } finally {
            IoUtil.close(cursor);
        }
        // Reset so that, if the video query throws, the finally block does not close the image
        // cursor a second time.
        cursor = null;
        try {
            //查询外存中的视频
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data like ? ", new String[]{cameraDirectory + "%"}, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                int locaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                int modifiedTime = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                File file = new File(path);
                if (file.exists()) {
                    DynamicFileBean dynamicFileBean = new DynamicFileBean();
                    dynamicFileBean.setFileId(UUID.randomUUID().hashCode());
                    dynamicFileBean.setFileName(file.getName());
                    dynamicFileBean.setLocalId(DeviceIdProvider.getDeviceId(context) + locaId);
                    dynamicFileBean.setPath(path);
                    dynamicFileBean.setFileSize(fileSize);
                    dynamicFileBean.setAddTime(addTime);
                    dynamicFileBean.setFileType(3);
                    dynamicFileBean.setModifiedTime(modifiedTime);
                    // DURATION is in milliseconds, and long division truncates. For example,
                    // 125900 becomes 125.
                    dynamicFileBean.setDuration(duration / 1000);
                    dynamicFileBeans.add(dynamicFileBean);
                } else {
                    // 文件已不存在，删除媒体库中的记录
                    resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id = ?", new String[]{String.valueOf(locaId)});
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            IoUtil.close(cursor);
        }
        // Images come first, then videos. If both queries fail or match nothing, the list is empty
        // rather than null.
        return dynamicFileBeans;
    }

    /**
     * 获取视频路径对应的短id
     */
    public String getVideoLocalId(String path,Context context) {
        // Same scheme as getImageLocalId, applied to the video table.
        String prefix = DeviceIdProvider.getDeviceId(context);
        int videoId = 0;
        Cursor cursor = null;
        try {
            // Uses the same exact path match as the image lookup, but against the video table.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToNext()) {
                videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            IoUtil.close(cursor);
        }
        // For example, prefix "A" with video _ID 7 gives "A7".
        if (videoId == 0) {
            return prefix + FileUtil.getFileName(path);
        }
        return prefix + videoId;
    }


    /**
     * 查询DCIM目录中所有视频信息的方法
     */
    public  List<FileBean> listVideos(Context context) {
        List<FileBean> videoBeans = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // The root here is the public DCIM directory, not StorageUtils.getCameraDirectory as in
        // listImages, so the two scans may cover different folders.
        String cameraDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // 扫描文件
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data like ? ", new String[]{cameraDirectory + "%"}, null);
            while (cursor != null && cursor.moveToNext()) {
                // _ID is read as a string here and appended to the prefix as it is.
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                // Integer division truncates milliseconds, so 1999 ms becomes 1.
                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000;
                int modifiedTime = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                // Unlike listImages, this loop checks no file and deletes nothing. Every matching
                // row becomes a bean, and no file name is set.
                FileBean videoBean = new FileBean();
                // The device name comes from AppPrefs.getDeviceId, while the localId prefix below
                // comes from DeviceIdProvider.getDeviceId.
                videoBean.setDeviceName(AppPrefs.getDeviceId(context));
                videoBean.setLocalId(DeviceIdProvider.getDeviceId(context) + id);
                videoBean.setPath(path);
                videoBean.setModifiedTime(modifiedTime);
                videoBean.setFileId(UUID.randomUUID().hashCode());
                videoBean.setFileSize(fileSize);
                videoBean.setAddTime(addTime);
                videoBean.setFileType(3);
                videoBean.setDuration(duration);
                videoBeans.add(videoBean);
            }
        } catch (Exception e) {
            // An exception ends the scan, and the method returns the beans collected before it.
            ThrowableExtension.printStackTrace(e);
        } finally {
            IoUtil.close(cursor);
        }
        return videoBeans;
    }


}
