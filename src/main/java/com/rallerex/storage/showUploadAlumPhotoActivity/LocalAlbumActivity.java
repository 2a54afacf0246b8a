/*
 * Shows the device's photo albums as a list and opens the upload screen for the chosen one.
 * onCreate registers a receiver for the "close" broadcast, then either starts loading at once or
 * asks for storage read permission and loads from onRequestPermissionsResult. loadImages runs on a
 * worker thread: it queries MediaStore for images under the camera directory, groups them by
 * bucket id into T_FileBucket objects, appends one video bucket, and signals the main-thread
 * handler, which binds the list. Tapping a row hands that bucket to UploadAlbumPhotoActivity
 * through MemoryStore, and this screen closes when that activity reports RESULT_OK.
 */
package com.rallerex.storage.showUploadAlumPhotoActivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.FileBucketAdapter;
import com.rallerex.storage.bean.T_FileBucket;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.media.query.MediaQueryHelper;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.IoUtil;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class LocalAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Visible while the albums load; the handler callback hides it once the list is bound.
     */
    private View progressBar;
    //文件夹列表
    private  List< T_FileBucket>buckets;
    private ListView listView;
    /**
     * Built while the activity is constructed, so it uses that thread's Looper and its callback
     * runs on the main thread. loadImages sends message 0 from its worker thread only after
     * buckets is filled. The callback then hides the progress bar, binds the adapter and only then
     * sets the item click listener, so no row can be tapped before the list exists.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            FileBucketAdapter adapter = new FileBucketAdapter(buckets, LocalAlbumActivity.this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(LocalAlbumActivity.this);
            return false;
        }
    });
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver outlives the activity.
     */
    private CloseReceiver closeReceiver;
    private Button cancelButton;


    /**
     * Runs on the loadImages worker thread. It builds a single bucket named with the video
     * category string that holds every video MediaQueryHelper returns.
     */
    private void addVideoBucket(List<T_FileBucket>list){
        long start = System.currentTimeMillis();
        List<FileBean> localVideoList = MediaQueryHelper.getInstance().listVideos(this);
        T_FileBucket videoBucket = new T_FileBucket();
        videoBucket.setBucketName(getString(R.string.file_category_video));
        videoBucket.setFileList(localVideoList);
        // With no videos, no empty video row is added to the list.
        if (localVideoList.size()>0) {
            list.add(videoBucket);
        }
        Log.d("", "getVideoList: 耗时 : " + (System.currentTimeMillis() - start));
    }

    private void initViews() {
        listView = ((ListView) findViewById(R.id.lv));
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pb);
    }

    /**
     * Both values are read on the calling thread before the worker starts; the thread captures
     * them as final locals.
     */
    private void loadImages() {
        final String dir = StorageUtils.getCameraDirectory();
        final String deviceId = DeviceIdProvider.getDeviceId(this);

        new Thread(() -> {
            long start = System.currentTimeMillis();
            Map<String, T_FileBucket> map = new HashMap<>();

            String[] projectArgs = new String[]{
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    "bucket_id", "bucket_display_name", MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DISPLAY_NAME
            };

            // The LIKE pattern is the camera directory followed by "%", so only images whose
            // stored path starts with that directory are returned. Rows come newest-modified
            // first, and each bucket keeps that order because files are appended as the cursor
            // walks.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , projectArgs, MediaStore.Images.Media.DATA  + " like ? ", new String[]{dir + "%"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            try {
                if (cursor!=null) {
                    try{
                        if (cursor.moveToFirst()) {
                            // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                            // column. The catch below then skips the whole loop, leaving map
                            // empty, so only the video bucket can appear.
                            int idIdx = cursor.getColumnIndexOrThrow(projectArgs[0]);
                            int pathIdx = cursor.getColumnIndexOrThrow(projectArgs[1]);
                            int bucketIdx = cursor.getColumnIndexOrThrow(projectArgs[2]);
                            int bucketNameIdx = cursor.getColumnIndexOrThrow(projectArgs[3]);
                            int addTimeIdx = cursor.getColumnIndexOrThrow(projectArgs[4]);
                            int modifiTimeIdx = cursor.getColumnIndexOrThrow(projectArgs[5]);
                            int sizeIdx = cursor.getColumnIndexOrThrow(projectArgs[6]);
                            int nameIdx = cursor.getColumnIndexOrThrow(projectArgs[7]);

                            do {
                                String path = cursor.getString(pathIdx);
                                int fileId = cursor.getInt(idIdx);
                                String bucketId = cursor.getString(bucketIdx);
                                String bucketName = cursor.getString(bucketNameIdx);
                                int addTime = cursor.getInt(addTimeIdx);
                                int modifiedTime = cursor.getInt(modifiTimeIdx);
                                int size = cursor.getInt(sizeIdx);
                                String name = cursor.getString(nameIdx);

                                File file = new File(path);
                                // MediaStore can list files that are gone from disk; those rows
                                // are skipped and never create a bucket.
                                if (file.exists()) {
                                    T_FileBucket scanFileBucket = map.get(bucketId);
                                    if (scanFileBucket == null) {
                                        scanFileBucket = new T_FileBucket();
                                        scanFileBucket.setFileList(new ArrayList<>());
                                        scanFileBucket.setBucketName(bucketName);
                                        map.put(bucketId, scanFileBucket);
                                    }
                                    FileBean fileBean = new FileBean();
                                    fileBean.setFileName(name);
                                    fileBean.setFileId(fileId);
                                    // Joins device id and MediaStore id as strings: device id
                                    // "dev" with file id 42 gives "dev42".
                                    fileBean.setLocalId("" + deviceId + fileId);
                                    fileBean.setPath(path);
                                    fileBean.setAddTime(addTime);
                                    // Type 2 is the value UploadAlbumPhotoActivity.refreshState
                                    // counts as a photo.
                                    fileBean.setFileType(2);
                                    fileBean.setModifiedTime(modifiedTime);
                                    fileBean.setFileSize(size);
                                    scanFileBucket.getFileList().add(fileBean);
                                }
                            } while (cursor.moveToNext());
                        }
                    }catch (IllegalArgumentException e){
                        ThrowableExtension.printStackTrace(e);
                    }

                }
            } finally {
                // Runs in finally, so the cursor is closed even when the loop throws.
                IoUtil.close(cursor);
            }
            List<T_FileBucket> bucketList = new ArrayList<>();
            // HashMap iteration order is unspecified, so image albums appear in no fixed order.
            // Only the files inside each album follow the query's sort.
            for (Map.Entry<String, T_FileBucket> stringScanBucketEntry : map.entrySet()) {
                bucketList.add(stringScanBucketEntry.getValue());
            }

            buckets.addAll(bucketList);
            Log.d("", "getImage: 耗时 : " + (System.currentTimeMillis() - start));
            // Appended after the image buckets, so the video row, when present, is always last.
            addVideoBucket(buckets);

            handler.sendEmptyMessage(0);
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the upload screen started in onItemClick. It returns RESULT_OK after
        // starting uploads, so both screens close together.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localphoto);

        initViews();

        closeReceiver = new CloseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close");
        registerReceiver(closeReceiver, intentFilter);

        // Must exist before loadImages can run, from here or from the permission callback, because
        // the worker thread adds to it.
        buckets = new ArrayList<>();

        // 检查读取存储权限
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UploadAlbumPhotoActivity.class);
        // UploadAlbumPhotoActivity.readIntent reads the bucket back under this same key and
        // removes it in its onDestroy. The list row position maps straight to the buckets index
        // because the adapter was built from this list.
        MemoryStore.getInstance().put("TAG_LOCAL_ALBUM", buckets.get(position));
        intent.putExtra("path", getIntent().getStringExtra("path"));
        intent.putExtra("position", getIntent().getStringExtra("position"));
        intent.putExtra("name", buckets.get(position).getBucketName());
        startActivityForResult(intent, 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading index 0.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }else {
            showToast(R.string.error_read_storage_permission_denied);
        }

    }

    /**
     * 收到后关闭activiy
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction can return null, so it is checked before the string comparison.
            if (intent.getAction() != null && intent.getAction().equals("close")) {
                finish();
            }
        }
    }
}
