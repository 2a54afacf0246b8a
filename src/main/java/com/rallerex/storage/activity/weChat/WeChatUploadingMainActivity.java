/*
 * Screen for picking WeChat files and uploading them to the storage box. onCreate binds the views,
 * creates empty per-category lists and starts LoadFilesTask with this activity. selectFile and
 * deselectFile keep a selection set and show the upload button only while the set is non-empty.
 * The upload button uploads the selection, and the backup-all action, after confirmation, uploads
 * each item in allFiles whose backup status is 1. Each upload runs on a new thread that resolves
 * the device root folder, possibly over HTTP, then maps the files to upload tasks under
 * /root/weChat/category/ and hands them to TransferManager.
 */
package com.rallerex.storage.activity.weChat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.TabPagerAdapter;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.core.backup.local.bean.BackupFileBean;
import com.rallerex.storage.core.files.local.model.FileItem;
import com.rallerex.storage.data.wechat.scan.WeChatFileManager;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.TransferManager;
import com.rallerex.storage.util.UploadTaskFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

public class WeChatUploadingMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    TabLayout tabLayout;
    ViewPager viewPager;

    List<String> tabTitles = new ArrayList<>();
    List<Fragment> fragments = new ArrayList<>();
    TabPagerAdapter adapter;
    Fragment currentFragment;

    /**
     * The backup-all dialog iterates this list, so it must be non-null before that dialog is
     * confirmed.
     */
    List<BackupFileBean> allFiles;
    List<BackupFileBean> photoFiles;
    List<BackupFileBean> videoFiles;
    List<BackupFileBean> audioFiles;
    List<BackupFileBean> docFiles;
    List<BackupFileBean> otherFiles;


    /**
     * onPageSelected maps pager page 0 to allFilesFragment and page 1 to uploadedFragment.
     */
    UploadedFragment uploadedFragment;
    AllFilesFragment allFilesFragment;

    private Button upDownButton;
    private String rootFolder;

    /**
     * Items are matched by FileItem's equals and hashCode, so selecting the same item twice keeps
     * one entry.
     */
    private Set<FileItem> selectedFiles = new HashSet<>();

    private void uploadFiles(Set<FileItem> set) {
        // The set is copied so that selection changes on the UI thread do not alter the set the
        // upload thread iterates.
        Set<FileItem> files = new HashSet<>(set);
        new Thread(() -> {
            // This runs on the background thread because resolveRootFolder may make a blocking
            // HTTP call.
            resolveRootFolder();
            TransferManager.getInstance().startUploads(createUploadTasks(files, rootFolder, this), true, WeChatUploadingMainActivity.this);
        }).start();
    }

    /** The uploads of these WeChat files into their category folders under /rootFolder/weChat/. */
    public static List<UploadModel> createUploadTasks(Collection<? extends FileItem> files, String rootFolder, Context context) {
        List<UploadModel> tasks = new ArrayList<>();
        String categoryFolder;
        for (FileItem fileItem : files) {
            LogUtil.debug("weChatPath:" + "/" + rootFolder + "/weChat");
            // File types 2 to 5 map to Photo, Video, Audio and Doc, and any other type, such as 7,
            // goes to "others"; for example, a type-3 item with root "box1" goes to
            // /box1/weChat/Video/.
            switch (fileItem.getFileType()) {
                case 2:
                    categoryFolder = "Photo";
                    break;
                case 3:
                    categoryFolder = "Video";
                    break;
                case 4:
                    categoryFolder = "Audio";
                    break;
                case 5:
                    categoryFolder = "Doc";
                    break;
                default:
                    categoryFolder = "others";
                    break;
            }

            UploadModel task = UploadTaskFactory.createUploadTask(fileItem, "/" + rootFolder + "/weChat/" + categoryFolder + "/", context,true);
            // The task's time is in seconds, the item's in milliseconds, which stays as it is for
            // a later upload: 1500000000000 becomes 1500000000.
            task.setModifyTime(fileItem.getModifyTime() / 1000);
            tasks.add(task);
        }
        return tasks;
    }

    private void updateButtonVisibility(){
        if (selectedFiles.size() == 0){
            upDownButton.setVisibility(View.GONE);
        }else {
            upDownButton.setVisibility(View.VISIBLE);
        }

    }

    private void resolveRootFolder() {
        rootFolder = AppPrefs.getDeviceFolder(RalleRexApplication.appContext);
        // A stored "unknown" triggers a blocking request for this device by UUID; on success the
        // response's "folder" is used and saved, so later calls skip the request.
        if (rootFolder.equals("unknown")) {
            Request.Builder builder = new Request.Builder();
            builder.url(ApiUrls.getDevicesByUuidUrl());
            Request request = builder.build();

            // try-with-resources closes the response on every path, including exceptions.
            try (Response response = HttpUtil.getClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    FSResponse fsResponse = FSResponse.wrap(response);
                    // If the HTTP status or the wrapped response is not successful, rootFolder
                    // stays "unknown" and createUploadTasks builds paths under /unknown/weChat/.
                    if (fsResponse.isSuccessfully()) {
                        JSONObject jsonObject = new JSONObject(fsResponse.getBodyString());
                        rootFolder = jsonObject.getString("folder");
                        AppPrefs.setDeviceFolder(RalleRexApplication.appContext, rootFolder);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a body without a "folder" key, falls back to the
                // Bluetooth name, which is not saved, so the next call tries the request again.
                rootFolder = DeviceIdProvider.getBluetoothName();
            }
        }
    }

    final List<BackupFileBean> loadBackupFiles() {
        // The listing is delegated to WeChatFileManager with this activity as the context.
        return WeChatFileManager.getInstance().listBackupFiles(this);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFilesAsync() {
        // Each call replaces the category lists with new empty ones before LoadFilesTask starts.
        photoFiles = new ArrayList<>();
        videoFiles = new ArrayList<>();
        audioFiles = new ArrayList<>();
        docFiles = new ArrayList<>();
        otherFiles = new ArrayList<>();
        new LoadFilesTask(this).execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void initViews() {
        viewPager = findViewById(R.id.wx_vp);
        tabLayout = findViewById(R.id.tl);
        findViewById(R.id.tv_backup_all).setOnClickListener(this);
        upDownButton = findViewById(R.id.btn_updown);
        upDownButton.setOnClickListener(this);
        findViewById(R.id.iv_icon).setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only pages 0 and 1 are handled; any other position returns early and leaves
        // currentFragment unchanged.
        BaseFileFragment fragment = null;
        switch (position) {
            case 0:
                fragment = allFilesFragment;
                break;
            case 1:
                fragment = uploadedFragment;
                break;
            default:
                return;
        }
        currentFragment = fragment;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void selectFile(FileItem item) {
        // Both selection changes refresh the upload button, which shows only while the set holds
        // at least one item.
        selectedFiles.add(item);
        updateButtonVisibility();
    }

    public void deselectFile(FileItem item) {
        selectedFiles.remove(item);
        updateButtonVisibility();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_updown:
                // uploadFiles copies the set, so the selection is not cleared when the upload
                // starts.
                uploadFiles(selectedFiles);
                break;
            case R.id.tv_backup_all:
                new AlertDialog.Builder(WeChatUploadingMainActivity.this)
                        .setNegativeButton(R.string.global_cancel, null)
                        .setMessage(R.string.backupall_all_now)
                        .setPositiveButton(R.string.global_confirm, (dialog, which) -> {
                                    Set<FileItem> set = new HashSet<>();
                                    for (FileItem fileItem : allFiles) {
                                        // Only items with backup status 1 are queued; for example,
                                        // 5 files with statuses 1, 1, 2, 1 and 0 queue three
                                        // uploads.
                                        if (fileItem.getBackupStatus() == 1) {
                                            set.add(fileItem);
                                        }
                                    }
                                    uploadFiles(set);
                                }
                        ).show();
                break;
            case R.id.iv_icon:
                finish();
        }


    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_uploading_main_layout);
        // initViews runs first, so upDownButton exists before any selection change calls
        // updateButtonVisibility.
        initViews();
        loadFilesAsync();

    }


}
