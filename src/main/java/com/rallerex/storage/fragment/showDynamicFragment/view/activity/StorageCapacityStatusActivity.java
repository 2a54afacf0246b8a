/*
 * Displays a device's storage capacity breakdown and per-category file counts and sizes, and lets
 * the user pick a category to open. Capacity figures are shown first from values cached in
 * AppPrefs, then replaced when the device-status request answers. Category figures come from the
 * intent's "bean" extra or, if that is absent, from the local database on a worker thread. Both
 * paths render through the shared handler so that view updates run on the main thread, and
 * categoryStats holds the figures being shown. Choosing a category finishes the screen and posts
 * an OpenFileCategoryEvent shortly afterwards.
 */
package com.rallerex.storage.fragment.showDynamicFragment.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.OpenFileCategoryEvent;
import com.rallerex.storage.bean.StorageCapacity;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.MemoryCountBean;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.StringUtil;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class StorageCapacityStatusActivity extends BaseActivity implements View.OnClickListener {

    private TextView sizeText;
    private TextView photoSizeText;
    private TextView photoCountText;
    private TextView videoCountText;
    private TextView videoSizeText;
    private TextView otherText;
    private TextView otherSizeText;
    private TextView musicSizeText;
    private TextView musicCountText;
    private TextView documentCountText;
    private TextView documentSizeText;
    private TextView totalCapacityText;
    private TextView remainCapacityText;
    private TextView backupSizeText;
    private TextView systemSizeText;
    private ViewGroup photoLayout;
    private ViewGroup videoLayout;
    private ViewGroup musicLayout;
    private ViewGroup documentLayout;
    private ViewGroup otherLayout;
    private MemoryCountBean categoryStats;
    private TextView trashText;
    private TextView trashSizeText;

    /**
     * Created during activity construction on the main thread, so its posts run on the main
     * looper; showCapacity and loadCategoryStats rely on this to touch views from background
     * callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Posts through the handler because it is called both from initViews on the main thread and
     * from the OkHttp callback thread. Used space is total minus remaining, and system space is
     * what is left after files and backups. With total 1000, remaining 400, files 450 and backup
     * 100, used shows 600 and system 50.
     */
    private void showCapacity(final long totalCapacity, final long fileCapacity, final long backupSize, final long remainCapacity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                totalCapacityText.setText(String.format(getString(R.string.bkp_capacity_total), StringUtil.formatFileSize(totalCapacity)));
                remainCapacityText.setText(String.format(getString(R.string.bkp_capacity_remain), StringUtil.formatFileSize(remainCapacity)));
                sizeText.setText(StringUtil.formatFileSize(totalCapacity - remainCapacity));
                backupSizeText.setText(StringUtil.formatFileSize(backupSize));
                systemSizeText.setText(StringUtil.formatFileSize(totalCapacity - remainCapacity - fileCapacity - backupSize));
            }
        });
    }

    private void initViews() {
        findViewById(R.id.rl_back).setOnClickListener(view -> finish());
        sizeText = findViewById(R.id.tv_size);
        photoSizeText = findViewById(R.id.tv_photo_size);
        photoCountText = findViewById(R.id.tv_photo_count);
        videoCountText = findViewById(R.id.tv_video_count);
        videoSizeText = findViewById(R.id.tv_video_size);
        otherText = findViewById(R.id.tv_other);
        otherSizeText = findViewById(R.id.tv_other_size);
        musicSizeText = findViewById(R.id.tv_music_size);
        musicCountText = findViewById(R.id.tv_music_count);
        documentCountText = findViewById(R.id.tv_document_count);
        documentSizeText = findViewById(R.id.tv_document_size);
        totalCapacityText = findViewById(R.id.tv_total_capacity);
        remainCapacityText = findViewById(R.id.tv_remain_capacity);
        backupSizeText = findViewById(R.id.tv_backup_size);
        systemSizeText = findViewById(R.id.tv_system_size);
        trashSizeText = findViewById(R.id.tv_trash_size);
        trashText = findViewById(R.id.tv_trash);
        photoLayout = findViewById(R.id.layout_photo);
        videoLayout = findViewById(R.id.layout_video);
        musicLayout = findViewById(R.id.layout_music);
        documentLayout = findViewById(R.id.layout_document);
        otherLayout = findViewById(R.id.layout_other);
        photoLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        documentLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        // Cached preference values fill the capacity rows at once, so the screen has figures
        // before the device replies.
        showCapacity(AppPrefs.getUserCapacity(this),
                AppPrefs.getMemory(this), AppPrefs.getBackupSize(this),
                AppPrefs.getAvailableCapacity(this));

        // OkHttp runs these callbacks on a background thread, which is why the response path goes
        // through showCapacity's handler post rather than setting text directly.
        BoxApi.getDeviceStatus(new Callback() {

            long userCapacity = 0;
            long fileCapacity = 0;
            long backupSize = 0;
            long availableCapacity = 0;

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body, and a response body can be consumed only once.
                String json = response.body().string();
                StorageCapacity storageCapacity = new Gson().fromJson(json, StorageCapacity.class);
                // Gson returns null for an empty body, and then the cached figures shown earlier
                // in initViews stay on screen.
                if (storageCapacity != null) {
                    userCapacity = storageCapacity.getUser_capacity();
                    fileCapacity = storageCapacity.getFile_capacity();
                    backupSize = storageCapacity.getBackup_size();
                    availableCapacity = storageCapacity.getAvailable_capacity();
                    showCapacity(userCapacity, fileCapacity, backupSize, availableCapacity);
                }
            }
        });
    }

    /**
     * categoryStats must be non-null; both callers make sure of this. Documents and others share
     * one count format string.
     */
    private void showCategoryCounts() {
        documentCountText.setText(String.format(getString(R.string.activity_storage_doc_other_count), categoryStats.getDocCount()));
        documentSizeText.setText(StringUtil.formatFileSize(categoryStats.getDocSize()));
        musicCountText.setText(String.format(getString(R.string.activity_storage_music_count), categoryStats.getMusicCount()));
        musicSizeText.setText(StringUtil.formatFileSize(categoryStats.getMusicSize()));
        videoCountText.setText(String.format(getString(R.string.activity_storage_video_count), categoryStats.getVideoCount()));
        videoSizeText.setText(StringUtil.formatFileSize(categoryStats.getVideoSize()));
        photoCountText.setText(String.format(getString(R.string.activity_storage_picture_count), categoryStats.getPicCount()));
        photoSizeText.setText(StringUtil.formatFileSize(categoryStats.getPicSize()));
        otherText.setText(String.format(getString(R.string.activity_storage_doc_other_count), categoryStats.getOtherCount()));
        otherSizeText.setText(StringUtil.formatFileSize(categoryStats.getOtherSize()));
        // The trash row takes its figures from the misc count and misc value fields of the bean.
        trashText.setText(String.format(getString(R.string.activity_storage_trash_count), categoryStats.getMiscCount()));
        trashSizeText.setText(StringUtil.formatFileSize(categoryStats.getMiscValue()));
    }

    /**
     * The database lookup runs on the worker thread, and only the rendering is posted back to the
     * handler on the main thread. A null result becomes an empty bean, so showCategoryCounts
     * never sees null.
     */
    private void loadCategoryStats() {
        new Thread(() -> {
            MemoryCountBean stats = StorageDatabase.getInstance().getStatistics();
            // The result is assigned to categoryStats only inside the posted runnable, so the
            // field is written on the main thread and not on the worker.
            handler.post(() -> {
                categoryStats = stats;
                if (categoryStats == null) {
                    categoryStats = new MemoryCountBean();
                }
                showCategoryCounts();
            });
        }).start();
    }

    /**
     * Only the five category layouts register this activity as listener, since the back button has
     * its own lambda. A view matching none of them leaves category null and the click does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        FileCategory category = null;
        if (view == photoLayout) {
            category = FileCategory.PHOTO;
        } else if (view == videoLayout) {
            category = FileCategory.VIDEO;
        } else if (view == musicLayout) {
            category = FileCategory.AUDIO;
        } else if (view == documentLayout) {
            category = FileCategory.DOCUMENT;
        } else if (view == otherLayout) {
            category = FileCategory.OTHERS;
        }
        if (category != null) {
            // RESULT_OK tells the launching screen that a category was chosen before this one
            // closes.
            setResult(RESULT_OK);
            finish();
            // Send the event a little after this activity has finished
            FileCategory finalCategory = category;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new OpenFileCategoryEvent(finalCategory));
                }
            }, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls need it. initViews
        // must also run before showCategoryCounts, which writes to the text views it binds.
        setContentView(R.layout.activity_storage_capacity_status);
        initViews();
        // A bean passed by the launching screen is shown directly; the database is queried only
        // when it is missing.
        categoryStats = (MemoryCountBean) getIntent().getSerializableExtra("bean");
        if (categoryStats == null) {
            loadCategoryStats();
        } else {
            showCategoryCounts();
        }
    }
}
