package com.rallerex.storage.data.wechat.scan;

import android.content.Context;
import android.os.Environment;

import com.rallerex.storage.core.backup.local.bean.BackupFileBean;
import com.rallerex.storage.data.wechat.store.FileDataManager;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds WeChat's media on the phone: its pictures folder and its download folder, the same two
 * folders WeChatSyncService watches.
 */
public class WeChatFileManager {
    private static final WeChatFileManager instance = new WeChatFileManager();

    public static WeChatFileManager getInstance() {
        return instance;
    }

    /** A new, empty list for collectFiles to fill. */
    public List<BackupFileBean> listWeChatFiles(Context context) {
        return new ArrayList<>();
    }

    /** Adds the files under dir (subfolders too, hidden ones left out), not yet backed up. */
    public void collectFiles(Context context, List<BackupFileBean> files, String dir) {
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collectFiles(context, files, child.getAbsolutePath());
            } else {
                BackupFileBean file = new BackupFileBean(child, FileUtil.getFileType(child.getName()));
                file.setBackupStatus(1);
                files.add(file);
            }
        }
    }

    /**
     * WeChat's files on the phone, each marked backed up (2) when the box's WeChat backup folder
     * (weChat in the phone's folder, where WeChatUploadingMainActivity uploads) holds it already,
     * else 1.
     */
    public List<BackupFileBean> listBackupFiles(Context context) {
        List<BackupFileBean> files = listWeChatFiles(context);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        collectFiles(context, files, root + "/pictures/WeiXin");
        collectFiles(context, files, root + "/Android/data/com.tencent.mm/MicroMsg/Download");
        List<BackupFileBean> onBox = FileDataManager.getInstance().listFiles(AppPrefs.getDeviceFolder(context) + "/weChat");
        for (BackupFileBean file : files) {
            file.setBackupStatus(onBox.contains(file) ? 2 : 1);
        }
        return files;
    }
}
