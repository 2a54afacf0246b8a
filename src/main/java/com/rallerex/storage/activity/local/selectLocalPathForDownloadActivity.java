/*
 * Lets the user browse directories on the device's SD card, starting at its root, and save the
 * directory on screen as the download path. Listings hold only non-hidden subdirectories sorted by
 * name; they are built on worker threads and cached per directory in dirCache. showFiles then
 * posts to the main handler to update the title, the back bar, the adapter and the scroll
 * position. scrollStates works as a stack with one CurrentBean per level: opening a folder pushes
 * an entry, going up pops one, the scroll listener writes into the top entry, and showFiles reads
 * it back. currentDir and currentFiles are shared by the worker threads and the UI, and they
 * describe the level on screen.
 */
package com.rallerex.storage.activity.local;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.LocalFileAdapter;
import com.rallerex.storage.fragment.filelist.model.CurrentBean;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.view.LoadingDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class selectLocalPathForDownloadActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private File currentDir;
    private List<File> currentFiles;
    private TextView titleText, parentNameText;
    private RelativeLayout backLayout;
    private LocalFileAdapter fileAdapter;
    private Comparator<File> fileComparator;
    /**
     * The Handler is created with the activity on the main thread, so work posted from worker
     * threads runs on that thread.
     */
    private Handler handler = new Handler();
    private LoadingDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;
    /**
     * Maps each visited directory to its unsorted, filtered children. Refreshing or creating a
     * folder drops the entry for currentDir, so the next visit lists that directory from disk
     * again.
     */
    private Map<File, List<File>> dirCache = new HashMap<>();
    private List<com.rallerex.storage.fragment.filelist.model.CurrentBean> scrollStates;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The first visible position is saved only once scrolling has stopped.
            if (scrollState == SCROLL_STATE_IDLE) {
                scrollStates.get(scrollStates.size() - 1).setScrollPosition(listView.getFirstVisiblePosition());
            }
            if (currentFiles != null) {
                // The pixel offset of the top child, or 0 when the list has no children. Together
                // with the position, it lets setSelectionFromTop return to the exact spot.
                View v = listView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                scrollStates.get(scrollStates.size() - 1).setScrollTop(top);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private void showFiles(List<File> files) {
        handler.post(() -> {
            try {
                // Canonical paths are compared, so any path that resolves to the SD card root
                // counts as the root. At the root the back bar is hidden, because navigateUp does
                // not go above it.
                if (currentDir.getCanonicalPath().equals(FileUtil.getSdCardPath())) {
                    titleText.setText("SDCard");
                    backLayout.setVisibility(View.GONE);
                } else {
                    titleText.setText(currentDir.getName());
                    backLayout.setVisibility(View.VISIBLE);
                    parentNameText.setText(currentDir.getParentFile().getName());
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // A single null entry stands for an empty directory.
            if (files.size() == 0) {
                // files is normally currentFiles itself, so the placeholder also goes into the
                // shared list, which the item click and folder creation check for.
                files.add(null);
            }
            fileAdapter = new LocalFileAdapter(files, this);
            listView.setAdapter(fileAdapter);
            listView.setOnScrollListener(scrollListener);
            // Restores the scroll position saved in the top stack entry, which belongs to the
            // level now shown.
            listView.setSelectionFromTop(scrollStates.get(scrollStates.size() - 1).getScrollPosition(), scrollStates.get(scrollStates.size() - 1).getScrollTop());
            loadingDialog.dismiss();
            refreshLayout.finishRefresh();
            // The listener is set again on every showFiles call and looks up currentFiles at click
            // time.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                File targetDir = currentFiles.get(position);
                // Tapping the empty-directory placeholder does nothing.
                if (targetDir == null) {
                    return;
                }
                loadingDialog.show();
                new Thread(() -> {
                    // The new level's scroll entry is pushed before showFiles runs, so the new
                    // folder starts from its own entry and the parent's position is kept below it.
                    scrollStates.add(new CurrentBean());
                    currentFiles = new ArrayList<>();
                    // currentFiles is always a fresh copy, so sorting it or adding the null
                    // placeholder leaves the cached list unchanged.
                    if (dirCache.containsKey(targetDir)) {
                        currentFiles.addAll(dirCache.get(targetDir));
                    } else {
                        List<File> list = new ArrayList<>();
                        File[] children = targetDir.listFiles();
                        // listFiles returns null for a path it cannot list; the loop guard treats
                        // that as an empty directory.
                        for (int i = 0; children != null && i < children.length; i++) {
                            // Keeps only directories whose names do not start with ".".
                            if ((children[i].isDirectory()) && (!children[i].getName().startsWith("."))) {
                                list.add(children[i]);
                            }
                        }
                        dirCache.put(targetDir, list);
                        currentFiles.addAll(list);
                    }
                    // currentDir changes only after the new listing is built, just before it is
                    // shown.
                    currentDir = targetDir;
                    Collections.sort(currentFiles, fileComparator);
                    showFiles(currentFiles);
                }).start();
            });
        });
    }

    private void initViews() {
        listView = findViewById(R.id.lv);
        backLayout = findViewById(R.id.rl_back);
        titleText = findViewById(R.id.title);
        parentNameText = findViewById(R.id.tv_back);
        Button btn = findViewById(R.id.btn);
        TextView tv_newFile = findViewById(R.id.tv_newfile);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        // The stack starts empty; onCreate or the permission result pushes the root entry before
        // loading.
        scrollStates = new ArrayList<>();
        tv_newFile.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        btn.setOnClickListener(this);
        loadingDialog = DialogFactory.createCustomDialog(this);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh lists currentDir from disk without using the cache. It resets the top
        // scroll entry to 0, so the refreshed list opens at the top.
        refreshLayout.setOnRefreshListener(layout -> {
            new Thread(() -> {
                dirCache.remove(currentDir);
                currentFiles = new ArrayList<>();
                List<File> list = new ArrayList<>();
                File[] children = currentDir.listFiles();
                for (int i = 0; children != null && i < children.length; i++) {
                    if ((children[i].isDirectory()) && (!children[i].getName().startsWith("."))) {
                        list.add(children[i]);
                    }
                }
                scrollStates.get(scrollStates.size() - 1).setScrollPosition(0);
                scrollStates.get(scrollStates.size() - 1).setScrollTop(0);
                currentFiles.addAll(list);
                Collections.sort(currentFiles, fileComparator);
                dirCache.put(currentDir, list);
                showFiles(currentFiles);
            }).start();
        });
    }

    /**
     * Runs on the worker thread started by onCreate or onRequestPermissionsResult. If the SD card
     * path does not exist, currentDir stays unset and nothing is listed.
     */
    private void loadRootDirectory() {
        currentFiles = new ArrayList<>();
        List<File> list = new ArrayList<>();
        File path = new File(FileUtil.getSdCardPath());
        if (path.exists()) {
            currentDir = path;
            for (int i = 0; i < path.listFiles().length; i++) {
                if ((path.listFiles()[i].isDirectory()) && (!path.listFiles()[i].getName().startsWith("."))) {
                    list.add(path.listFiles()[i]);
                }
            }
            currentFiles.addAll(list);
            Collections.sort(currentFiles, fileComparator);
            dirCache.put(currentDir, list);
            LogUtil.debug(dirCache.get(path));
            showFiles(currentFiles);
        }
    }

    /**
     * Saves currentDir's canonical path through AppPrefs. The activity closes only when setPath
     * reports success; on an IOException or a false result it stays open without a toast.
     */
    private void confirmSelectedPath() {
        boolean saved = false;
        try {
            saved = AppPrefs.setPath(selectLocalPathForDownloadActivity.this, currentDir.getCanonicalPath());
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (saved) {
            showToastWithDuration(R.string.global_set_success, Toast.LENGTH_SHORT);
            selectLocalPathForDownloadActivity.this.finish();
        }
    }

    private void showCreateFolderDialog() {
        final EditText et = new EditText(this);
        et.setMaxLines(1);
        // The button labelled confirm is set as the negative button and creates the folder; the
        // one labelled cancel only closes the dialog.
        new AlertDialog.Builder(this).setIcon(null)
                .setTitle(R.string.file_create_folder).setView(et)
                .setPositiveButton(R.string.global_cancel, null).
                setNegativeButton(R.string.global_confirm, (DialogInterface dialog, int which) -> {
                    // The typed name is resolved under currentDir. mkdirs also creates any missing
                    // parent directories, so a name containing separators makes nested folders.
                    File newFolder = new File(currentDir.getAbsolutePath(), et.getText().toString());
                    if (!newFolder.exists()) {
                        if (newFolder.mkdirs()) {
                            // Drops the cached listing so that a later visit lists this directory
                            // from disk again.
                            dirCache.remove(currentDir);
                            // An empty directory is shown as [null]; that placeholder is removed
                            // first, so the list becomes [newFolder] rather than [null,
                            // newFolder].
                            if (currentFiles.get(0) == null) {
                                currentFiles.clear();
                            }
                            currentFiles.add(newFolder);
                            Collections.sort(currentFiles, fileComparator);
                            showFiles(currentFiles);
                        }
                    } else {
                        showToast(R.string.file_folder_already_exist);
                    }
                }).show();
    }

    /**
     * Returns true when a move up has started, and false at the SD card root or when the canonical
     * path fails, so that onBackPressed closes the activity. The worker thread pops the scroll
     * entry, moves to the parent and lists it from the cache or from disk.
     */
    public boolean navigateUp() {
        boolean result = false;
        try {
            if (!FileUtil.getSdCardPath().equals(currentDir.getCanonicalPath())) {
                loadingDialog.show();
                new Thread(() -> {
                    // Popping leaves the parent's saved entry on top, so showFiles brings back
                    // where the user was in the parent.
                    scrollStates.remove(scrollStates.size() - 1);
                    currentDir = currentDir.getParentFile();
                    if (dirCache.containsKey(currentDir)) {
                        currentFiles = new ArrayList<>();
                        currentFiles.addAll(dirCache.get(currentDir));
                    } else {
                        currentFiles = new ArrayList<>();
                        List<File> list = new ArrayList<>();
                        File[] children = currentDir.listFiles();
                        for (int i = 0; children != null && i < children.length; i++) {
                            if ((children[i].isDirectory()) && (!children[i].getName().startsWith("."))) {
                                list.add(children[i]);
                            }
                        }
                        currentFiles.addAll(list);
                        dirCache.put(currentDir, list);
                    }
                    Collections.sort(currentFiles, fileComparator);
                    showFiles(currentFiles);
                }).start();
                result = true;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (!navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                confirmSelectedPath();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_newfile:
                showCreateFolderDialog();
                break;
            case R.id.rl_back:
                navigateUp();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file_list_view);
        initViews();
        // Sorts by name with String.compareTo, which is case-sensitive: "Zed" sorts before
        // "apple".
        fileComparator = (File f1, File f2) -> {
            return f1.getName().compareTo(f2.getName());
        };
        // Listing needs read permission. Without it, the activity requests it with code 1 and
        // waits for onRequestPermissionsResult.
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadingDialog.show();
            scrollStates.add(new CurrentBean());
            new Thread(() -> {
                loadRootDirectory();
            }).start();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The root listing loads only for request code 1 with the first result granted. Any other
        // outcome, including an empty result array, shows the denial toast.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadingDialog.show();
            scrollStates.add(new CurrentBean());
            new Thread(() -> {
                loadRootDirectory();
            }).start();
            return;
        }
        showToast(R.string.error_read_storage_permission_denied);
    }
}
