/*
 * Runs a background service that, once a minute, starts a sync check with the box when the phone
 * is on Wi-Fi, a device folder is set and no upload is running. It can also scan the local sync
 * folder recursively and compare the files found with the files the local database records under
 * the box's sync folder. It then broadcasts the absolute paths of local files the database does
 * not hold yet. The scan builds fileInfos and pathMap as shared fields, so startSync resets them
 * first and must not run on two threads at once.
 */
package com.rallerex.storage.activity.folderOperation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.NetworkType;
import com.rallerex.storage.core.data.sync.model.SyncManager;
import com.rallerex.storage.db.local.manager.FileDataManager;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.IpUtils;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.util.TransferManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FolderService extends Service  {

    /**
     * Single-thread scheduler that runs UploadCheckTask; onDestroy shuts it down and clears it.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Maps each scanned file's savePath to its local File, so the entries left after the database
     * comparison can be turned back into absolute paths.
     */
    private HashMap<String, File> pathMap;
    /**
     * Collects every FolderFile that scanFiles finds across all levels of recursion; startSync
     * replaces it before each scan.
     */
    private List<FolderFile> fileInfos;
    private ArrayList<File> fileList;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        UploadCheckTask uploadCheckTask = new UploadCheckTask();
        // The first check runs 60 seconds after creation, and each later one starts 60 seconds
        // after the previous run finishes, so checks never overlap on the single thread.
        scheduler.scheduleWithFixedDelay(uploadCheckTask, 60, 60, TimeUnit.SECONDS);

        LogUtil.debug("FolderService_:onCreate: FolderService Started");
    }

    /**
     * Only reads state to decide whether a sync check should run, and hands the actual work to
     * SyncManager.
     */
    public class UploadCheckTask implements Runnable{
        @Override
        public void run(){
            // Get current bridge box
            String bridgeBox = AppPrefs.getDeviceFolder(RalleRexApplication.appContext);
            //Get in progress uploading tasks
            int inProgressUploadingSize = TransferManager.getInstance().getUploadTasks().size();
            LogUtil.debug("FolderService_:inProgressUploadingSize:" + inProgressUploadingSize);
            //Get connected network type
            NetworkType networkType = SsdpBoxManager.getInstance().detectNetworkType(RalleRexApplication.appContext);
            // All three conditions must hold: Wi-Fi only, a device folder other than "unknown",
            // and an empty upload queue. So a check never starts while uploads are still running.
            if(networkType == NetworkType.WIFI && !bridgeBox.equals("unknown") && inProgressUploadingSize == 0){
                SyncManager.getInstance().startCheck(false, new UploadCallback(FolderService.this));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("FolderService_:onDestroy");
        // shutdownNow interrupts a running check and drops pending ones; the null check and reset
        // make a repeated onDestroy do nothing.
        if(scheduler != null){
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Runs a full scan-and-compare pass off the main thread, since startSync walks the file tree
     * and queries the database.
     */
    class SyncThread extends Thread{
        @Override
        public void run() {
            startSync(0);
        }
    }

    private void startSync(int delay){
        // Fresh collections for each pass, because scanFiles and createFileInfo add to these
        // fields rather than to locals.
        pathMap = new HashMap<>();
        fileInfos = new ArrayList<>();
        LogUtil.debug("FolderService_:start thread FileListener");
        fileList = new ArrayList<>();

        long startTime = System.currentTimeMillis();
        String localPath = DeviceUtil.getLocalPath(RalleRexApplication.appContext);
        List<FolderFile> filesList = scanFiles(localPath);

        LogUtil.debug("FolderService_:locadPath:" + localPath);
        LogUtil.debug("FolderService_:filesList:" + filesList.size());

        String bakpalFolderPath = AppPrefs.getDeviceFolder(RalleRexApplication.appContext) + RalleRexApplication.appContext.getString(R.string.separator_bakpal_sync_folder);

        LogUtil.debug("FolderService_:bakpalFolderPath: " + bakpalFolderPath);
        // These are the database records under the device folder plus the sync-folder separator.
        // Their savePath is rebuilt below so it can be compared with the savePaths of the scanned
        // files.
        List<FolderFile>bakpalFilesList = FileDataManager.getInstance().queryFiles(bakpalFolderPath);

        LogUtil.debug("FolderService_:bakpalFilesList:" + bakpalFilesList.size());

        for (int i = 0; i < bakpalFilesList.size(); i++) {
            FolderFile item = bakpalFilesList.get(i);
            String fileId = item.getFILE_ID();
            // The file id is parsed as an int, so a non-numeric id throws NumberFormatException
            // and ends the pass.
            String boxPath = FileUtil.getFilePath(RalleRexApplication.appContext, Integer.parseInt(fileId));
            // A synced file lies in the phone's folder on the box at the path toSavePath named for
            // it: its box path from the sync folder on is its savePath.
            String savePath = boxPath.substring(boxPath.indexOf(RalleRexApplication.appContext.getString(R.string.separator_bakpal_sync_folder)));
            item.setSavePath(savePath);
        }

        // Removes each scanned entry that equals a database entry by FolderFile.equals, leaving
        // only local files the database does not hold yet.
        filesList.removeAll(bakpalFilesList);

        LogUtil.debug("获取本地文件与数据库比对时间："+(System.currentTimeMillis()-startTime));
        LogUtil.debug("FolderService_:needUpdateList removeAll: " + filesList.size());

        List<String> needUpateFilePaths = new ArrayList<>();
        for (int i = 0; i < filesList.size(); i++) {
            FolderFile file = filesList.get(i);
            // Every remaining entry came from createFileInfo, so its savePath has an entry in
            // pathMap that holds the local File.
            File localFile = this.pathMap.get(file.getSavePath());
            needUpateFilePaths.add(localFile.getAbsolutePath());
        }

        broadcastFilePaths(needUpateFilePaths);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app that are registered
     * for action.folder get the list, under the filePaths extra. The caller passes the ArrayList
     * built in startSync, so the cast holds.
     */
    private void broadcastFilePaths(List<String> needUpateFilePaths){
        Intent intent = new Intent();
        intent.setAction("action.folder");
        intent.putStringArrayListExtra("filePaths", (ArrayList<String>) needUpateFilePaths);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Records the name, the size in bytes and the modification time in seconds. lastModified is in
     * milliseconds, so 1700000000500 becomes 1700000000. Also stores the savePath-to-File mapping
     * that startSync uses later.
     */
    private FolderFile createFileInfo(File file){
        FolderFile fileInfo = new FolderFile();
        fileInfo.setFileName(file.getName());
        fileInfo.setFileSize(file.length());
        fileInfo.setModifyTime(file.lastModified() / 1000);

        String savePath = toSavePath(file.getAbsolutePath());
        fileInfo.setSavePath(savePath);
        // A second file with the same savePath replaces the earlier File here.
        this.pathMap.put(savePath, file);
        return fileInfo;
    }

    /**
     * Builds the key that ties a local file to its box copy: IpUtils.joinPath joins the
     * sync-folder separator with the file's full local path.
     */
    public static String toSavePath(String absolutePath){
        return IpUtils.joinPath(RalleRexApplication.appContext.getString(R.string.separator_bakpal_sync_folder), absolutePath);
    }

    /**
     * Depth-first walk that skips hidden, dot-prefixed files and folders. Each recursive call
     * appends to the shared fileInfos list, so its return value is ignored, and the top-level call
     * returns the whole result.
     */
    private List<FolderFile> scanFiles(String path){
        File root = new File(path);
        File[] files = root.listFiles();
        // listFiles returns null for a path that is not a readable directory; in that case the
        // list gathered so far is returned unchanged.
        if(files == null)
            return fileInfos;
        for(int i = 0; i < files.length; i++) {
            if(files[i].isDirectory()) {
                if(files[i].getName().startsWith("."))
                    continue;
                System.out.println("---"+files[i].getAbsolutePath());
                scanFiles(files[i].getAbsolutePath());
                LogUtil.debug("FolderService_:文件夹路径："+files[i].getAbsolutePath());
            }else {
                String fileName = files[i].getName();
                if(fileName.startsWith(".")){
                    continue;
                }
                String filePath = files[i].getAbsolutePath();
                // Without a dot, lastIndexOf gives -1 and the whole name becomes ext: "notes"
                // stays "notes", while "a.b.amr" yields "amr".
                int pos = fileName.lastIndexOf(".");
                String ext = fileName.substring(pos + 1);
                LogUtil.debug("FolderService_:文件：" + fileName + "----" + "路径：" + filePath);
                FolderFile fileInfo = createFileInfo(files[i]);
                fileInfos.add(fileInfo);
                // AMR files are collected like any other file; this branch only logs their path.
                if (ext.equalsIgnoreCase("amr")) {
                    String path1 = files[i].getAbsolutePath().toLowerCase();
                    LogUtil.debug("FolderService_:== amr_ " + "文件路径："+files[i].getAbsolutePath());
                }
            }
        }
        return fileInfos;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the Service default return value for restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }
}
