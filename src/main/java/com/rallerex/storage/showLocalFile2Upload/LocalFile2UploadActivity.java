/*
 * Lets the user browse device storage from its root folder, or list files of one type, select
 * files and queue them for upload to a chosen remote folder. UploadPresenter does the loading and
 * calls back showDirectory or showFilesByType. Those callbacks post their work to the main-thread
 * Handler and rebuild the list adapter. dirStates works as a stack with one CurrentBean per
 * directory level. It must hold at least one entry before any load result arrives, because both
 * callbacks and the scroll listener read its last element. selectedFiles and checkedStates hold
 * the current selection and are reset whenever a new listing is shown.
 */
package com.rallerex.storage.showLocalFile2Upload;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.fragment.filelist.model.CurrentBean;
import com.rallerex.storage.showLocalFile2Upload.presenter.UploadPresenter;
import com.rallerex.storage.showLocalFile2Upload.presenter.UploadPresenterImpl;
import com.rallerex.storage.showLocalFile2Upload.view.FileListView;
import com.rallerex.storage.showLocalFile2Upload.view.SelectPathForUploadActivity;
import com.rallerex.storage.showLocalFile2Upload.view.adapter.FileListAdapter;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.FileMetaUtil;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.TransferManager;
import android.widget.PopupWindow;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.MenuPopupWindow;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFile2UploadActivity extends BaseActivity implements View.OnClickListener, FileListView {

    private List<File> fileList;
    private ListView fileListView;
    private FileListAdapter fileListAdapter;
    private UploadPresenter filePresenter;
    /**
     * One flag per fileList entry, indexed by list position and shared with the adapter; it is
     * recreated for each new listing so its length always matches fileList.
     */
    private boolean[] checkedStates;
    private File currentDir;
    private LoadingDialog loadingDialog;
    /**
     * Files picked for upload, in the order they were tapped; item taps and select-all add only
     * plain files, never directories.
     */
    private List<File> selectedFiles;
    private RelativeLayout bottomBarLayout;
    private Button uploadButton;
    private Button uploadPathButton;
    private Animation dialogInAnim;
    private RelativeLayout centerLayout;
    private TextView emptyHintText;
    private View titleLayout;
    private TextView titleText;
    private ImageView arrowView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created while the activity is constructed on the main thread, so posted UI work runs there
     * even when a presenter callback or the worker thread in onBackPressed calls in.
     */
    private Handler handler = new Handler();
    /**
     * Remote destination folder shown on the upload-path button; the app name string stands for
     * the remote root and is sent as "/".
     */
    private String uploadPath;
    /**
     * Stack of per-level list states: the last entry belongs to the directory on screen and
     * receives the scroll position the listener records.
     */
    private List<CurrentBean> dirStates;
    private TextView pdfText;
    private TextView pptText;
    private TextView docText;
    private TextView apkText;
    private TextView mp3Text;
    private TextView positionText;
    private final String pdfType = "PDF";
    private final String pptType = "PPT";
    private final String docType = "DOC";
    private final String apkType = "APK";
    private final String mp3Type = "MP3";
    private final String allType = "ALL";
    /**
     * ALL means plain directory browsing; any other value names the type last requested, and the
     * refresh listener uses it to choose which load to repeat.
     */
    private String currentFilter = allType;
    private View grayLayout;
    private PopupWindow filterPopup;
    private TextView typeSelectText;

    /**
     * Binds widgets and listeners; onCreate runs it before creating the presenter and before any
     * load, since the load callbacks use loadingDialog, dirStates and selectedFiles.
     */
    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        dialogInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_in);
        grayLayout = findViewById(R.id.grayLayout);
        titleLayout = findViewById(R.id.layout_title);
        arrowView = findViewById(R.id.iv_arrow);
        titleLayout.setOnClickListener(this);
        // Tapping the title opens the select-all menu; it starts disabled, and refreshBottomBar
        // enables it only while the selection is non-empty.
        titleLayout.setEnabled(false);
        selectedFiles = new ArrayList<File>();
        dirStates = new ArrayList<CurrentBean>();

        emptyHintText = findViewById(R.id.tv_center);
        bottomBarLayout = findViewById(R.id.rl_bottom);
        // Cancel works in two steps: with files selected it only clears the selection, and with
        // none selected it closes the screen.
        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            if (selectedFiles.size() > 0) {
                try {
                    selectedFiles.clear();
                    fileListAdapter.clearSelection();
                    refreshBottomBar();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                finish();
            }
        });
        initPopupWindow();
        typeSelectText = findViewById(R.id.tv_select_type);
        typeSelectText.setOnClickListener(view -> {
            filterPopup.showAsDropDown(view);
            grayLayout.setVisibility(View.VISIBLE);
        });

        // title
        titleText = findViewById(R.id.tv_title);

        uploadButton = findViewById(R.id.btn_upload);
        uploadPathButton = findViewById(R.id.btn_upload2);

        fileListView = findViewById(R.id.lv);

        centerLayout = findViewById(R.id.rl_center);

        uploadPathButton.setOnClickListener(view -> {
            Intent intent = new Intent(LocalFile2UploadActivity.this, SelectPathForUploadActivity.class);
            // The chosen path is read in onActivityResult, which checks for 99 as the result code,
            // not the request code.
            startActivityForResult(intent, 99);
        });

        uploadButton.setOnClickListener(view -> {
            uploadSelectedFiles();
        });

        refreshLayout = findViewById(R.id.smartRefreshLayout);
        // Refresh and load-more are switched off here; the listener below reloads currentDir when
        // no type filter is active, otherwise it reruns the current filter.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout1 -> {
            if (currentFilter.equals(allType)) {
                filePresenter.loadDirectory(currentDir, true);
            } else {
                filePresenter.loadFilesByType(currentFilter, true);
            }
        });
    }

    /**
     * Focusable drop-down of filter choices; the transparent background plus outside touch lets a
     * tap elsewhere dismiss it, and dismissal hides the gray overlay shown when it opens. Every
     * item routes to onClick.
     */
    private void initPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.local_file_2_upload_popupwindow, null);
        filterPopup = new PopupWindow(v,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        filterPopup.setTouchable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        filterPopup.setOnDismissListener(() -> {
            grayLayout.setVisibility(View.GONE);
        });

        positionText = v.findViewById(R.id.tv_position);
        pdfText = v.findViewById(R.id.tv_pdf);
        docText = v.findViewById(R.id.tv_doc);
        pptText = v.findViewById(R.id.tv_ppt);
        apkText = v.findViewById(R.id.tv_apk);
        mp3Text = v.findViewById(R.id.tv_mp3);

        positionText.setOnClickListener(LocalFile2UploadActivity.this);
        pdfText.setOnClickListener(LocalFile2UploadActivity.this);
        docText.setOnClickListener(LocalFile2UploadActivity.this);
        pptText.setOnClickListener(LocalFile2UploadActivity.this);
        apkText.setOnClickListener(LocalFile2UploadActivity.this);
        mp3Text.setOnClickListener(LocalFile2UploadActivity.this);
    }

    /**
     * Builds one UploadModel per selected file, hands the whole list to TransferManager and closes
     * the screen. The upload button sits in the bottom bar, which is shown only while something is
     * selected.
     */
    private void uploadSelectedFiles() {
        List<UploadModel> uploadModels = new ArrayList<UploadModel>();
        for (int i = 0; i < selectedFiles.size(); i++) {
            File file = selectedFiles.get(i);
            long startTime = System.currentTimeMillis();
            // If uploadPath equals the app name the target is "/", otherwise the path is passed
            // unchanged, e.g. "/docs".
            UploadModel uploadModel = FileMetaUtil.buildUploadModelFromFile(file, uploadPath.equals(getString(R.string.app_name)) ? "/" : uploadPath, this, true);
            // Logs how many milliseconds building each model took.
            Log.d("", "parameter util create upload model  = " + (System.currentTimeMillis() - startTime) + "ms");
            uploadModels.add(uploadModel);
        }

        TransferManager.getInstance().startUploads(uploadModels, false,this);
        finish();
    }

    /**
     * Posted to the handler so it can be called from the back-navigation worker thread. With 3
     * files selected, both the button and the title show the count 3; with none, the bar hides and
     * the title shows the current folder.
     */
    private void refreshBottomBar() {
        handler.post(() -> {
            if (selectedFiles.size() > 0) {
                showBottomBar();
                uploadButton.setText(String.format(getString(R.string.transmission_upload_count), selectedFiles.size()));
                titleText.setText(String.format(getString(R.string.file_select_count), selectedFiles.size()));
                arrowView.setVisibility(View.VISIBLE);
                titleLayout.setEnabled(true);
            } else {
                hideBottomBar();
                arrowView.setVisibility(View.GONE);
                titleLayout.setEnabled(false);

                // getCanonicalPath can throw IOException; the title then keeps its previous text.
                try {
                    // root directory is shown as "SDCard"
                    if (currentDir.getCanonicalPath().equals(FileUtil.getRootPath())) {
                        titleText.setText("SDCard");
                    } else {
                        titleText.setText(currentDir.getName());
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    @Override
    public void showDirectory(List<File> fileList) {
        handler.post(() -> {
            if (LocalFile2UploadActivity.this.fileList == null) {
                LocalFile2UploadActivity.this.fileList = new ArrayList<File>();
            } else {
                LocalFile2UploadActivity.this.fileList.clear();
            }
            refreshLayout.finishRefresh();
            selectedFiles.clear();
            LocalFile2UploadActivity.this.fileList.addAll(fileList);
            checkedStates = new boolean[LocalFile2UploadActivity.this.fileList.size()];

            fileListAdapter = new FileListAdapter(LocalFile2UploadActivity.this, LocalFile2UploadActivity.this.fileList,
                    checkedStates);
            fileListView.setAdapter(fileListAdapter);
            loadingDialog.dismiss();

            fileListView.setOnScrollListener(scrollListener);
            // Restores both the first visible row and its pixel offset, as recorded by
            // scrollListener.
            fileListView.setSelectionFromTop(dirStates.get(dirStates.size() - 1).getScrollPosition(),
                    dirStates.get(dirStates.size() - 1).getScrollTop());

            // Tapping a directory pushes a new state, makes it currentDir and loads it; tapping a
            // file toggles its check icon on the row view directly and flips the shared flag so
            // the adapter knows the state when rows are redrawn.
            fileListView.setOnItemClickListener((adapterView, view, position, id) -> {

                File file = LocalFile2UploadActivity.this.fileList.get(position);

                if (file.isDirectory()) {
                    selectedFiles.clear();
                    // Pushed before the load so the incoming showDirectory call reads the new
                    // level's state, not the parent's.
                    dirStates.add(new CurrentBean());

                    currentDir = file;
                    loadingDialog.show();
                    filePresenter.loadDirectory(file, false);
                } else {
                    if (selectedFiles.contains(file)) {
                        ((ImageView) view.findViewById(R.id.iv_flag))
                                .setImageResource(R.drawable.file_operation_unselected);
                        selectedFiles.remove(file);

                    } else {
                        ((ImageView) view.findViewById(R.id.iv_flag))
                                .setImageResource(R.drawable.file_operation_selected);
                        selectedFiles.add(file);
                    }

                    // Flag index equals the list position because the adapter was built from this
                    // same fileList.
                    checkedStates[position] = !checkedStates[position];
                }

                refreshBottomBar();
            });
            // An empty folder shows the empty-directory hint instead of a blank list.
            if (LocalFile2UploadActivity.this.fileList.size() < 1) {
                emptyHintText.setText(getString(R.string.file_empty_dir));
                centerLayout.setVisibility(View.VISIBLE);
            } else {
                centerLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showFilesByType(List<File> fileList) {
        handler.post(() -> {
            if (LocalFile2UploadActivity.this.fileList == null) {
                LocalFile2UploadActivity.this.fileList = new ArrayList<File>();
            } else {
                LocalFile2UploadActivity.this.fileList.clear();
            }

            selectedFiles.clear();
            LocalFile2UploadActivity.this.fileList.addAll(fileList);
            refreshLayout.finishRefresh();
            checkedStates = new boolean[LocalFile2UploadActivity.this.fileList.size()];

            fileListAdapter = new FileListAdapter(LocalFile2UploadActivity.this, LocalFile2UploadActivity.this.fileList,
                    checkedStates);
            fileListView.setAdapter(fileListAdapter);
            fileListView.setOnScrollListener(scrollListener);
            fileListView.setSelectionFromTop(dirStates.get(dirStates.size() - 1).getScrollPosition(),
                    dirStates.get(dirStates.size() - 1).getScrollTop());

            fileListView.setOnItemClickListener((adapterView, view, position, id) -> {

                File file = LocalFile2UploadActivity.this.fileList.get(position);

                if (file.isDirectory()) {
                    selectedFiles.clear();
                    dirStates.add(new CurrentBean());

                    currentDir = file;
                    filePresenter.loadDirectory(file, false);
                } else {
                    if (selectedFiles.contains(file)) {
                        ((ImageView) view.findViewById(R.id.iv_flag))
                                .setImageResource(R.drawable.file_operation_unselected);
                        selectedFiles.remove(file);

                    } else {
                        ((ImageView) view.findViewById(R.id.iv_flag))
                                .setImageResource(R.drawable.file_operation_selected);
                        selectedFiles.add(file);
                    }

                    checkedStates[position] = !checkedStates[position];
                }

                refreshBottomBar();
            });
            if (LocalFile2UploadActivity.this.fileList.size() < 1) {
                // The active filter name, e.g. "PDF", is inserted into the empty-result message.
                emptyHintText.setText(String.format(getString(R.string.file_filter_empty), currentFilter));
                centerLayout.setVisibility(View.VISIBLE);
            } else {
                centerLayout.setVisibility(View.GONE);
            }
            refreshBottomBar();
            loadingDialog.dismiss();
        });
    }

    /**
     * Plays the slide-in animation only on the change from GONE to VISIBLE, so each extra
     * selection does not restart it.
     */
    public void showBottomBar() {
        if (bottomBarLayout.getVisibility() == View.GONE) {
            bottomBarLayout.startAnimation(dialogInAnim);
            bottomBarLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideBottomBar() {
        bottomBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read without a null check, so this branch relies on the picker sending an Intent
        // with the result.
        if (resultCode == 99) {
            uploadPath = data.getStringExtra("path");
            // A missing path falls back to the app name, which uploadSelectedFiles treats as the
            // root "/".
            uploadPath = uploadPath == null ? getString(R.string.app_name) : uploadPath;
            uploadPathButton.setText(String.format(getString(R.string.file_upload_to), uploadPath));
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (currentDir != null && !FileUtil.getRootPath().equals(currentDir.getCanonicalPath())) {
                loadingDialog.show();
                new Thread(() -> {
                    currentDir = currentDir.getParentFile();

                    dirStates.remove(dirStates.size() - 1);
                    filePresenter.loadDirectory(currentDir, false);

                    selectedFiles.clear();
                    refreshBottomBar();
                }).start();
            } else {
                super.onBackPressed();
            }
        } catch (IOException e) {
            // If the canonical path cannot be resolved, the screen closes rather than staying on
            // an unknown level.
            ThrowableExtension.printStackTrace(e);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Handles two click sources: the title, which opens the select-all menu, and the filter
        // popup items registered in initPopupWindow.
        if (view == titleLayout) {
            MenuPopupWindow menuPopup = new MenuPopupWindow(LocalFile2UploadActivity.this,
                    new String[] { getString(R.string.upload_file_selected_all), getString(R.string.upload_file_deselect_all) });
            menuPopup.showAsDropDown(view);
            menuPopup.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View innerView, int i, long l) {
                    // Menu item 0 selects every plain file in the current listing and skips
                    // directories; item 1 deselects everything. The adapter is told as well so the
                    // row icons match.
                    if (i == 0) {
                        selectedFiles.clear();
                        for (File f : fileList) {
                            if (f.isFile()) {
                                selectedFiles.add(f);
                            }
                        }
                        fileListAdapter.selectAllFiles();
                    } else if (i == 1) {
                        selectedFiles.clear();
                        fileListAdapter.clearSelection();
                    }
                    menuPopup.dismiss();
                    refreshBottomBar();
                }
            });
        } else {
            // Any other click is a filter item: every label is reset to black, the chosen one
            // turns blue, and the bottom bar hides until the new listing arrives.
            loadingDialog.show();
            int blackColor = ContextCompat.getColor(this, R.color.black);
            int blueColor = ContextCompat.getColor(this, R.color.blue);
            apkText.setTextColor(blackColor);
            pptText.setTextColor(blackColor);
            pdfText.setTextColor(blackColor);
            docText.setTextColor(blackColor);
            mp3Text.setTextColor(blackColor);
            positionText.setTextColor(blackColor);
            filterPopup.dismiss();
            hideBottomBar();
            switch (view.getId()) {
                case R.id.tv_pdf:
                    currentFilter = pdfType;
                    pdfText.setTextColor(blueColor);
                    filePresenter.loadFilesByType(pdfType, false);
                    break;
                case R.id.tv_apk:
                    currentFilter = apkType;
                    apkText.setTextColor(blueColor);
                    filePresenter.loadFilesByType(apkType, false);
                    break;
                case R.id.tv_ppt:
                    currentFilter = pptType;
                    pptText.setTextColor(blueColor);
                    filePresenter.loadFilesByType(pptType, false);
                    break;
                case R.id.tv_doc:
                    currentFilter = docType;
                    docText.setTextColor(blueColor);
                    filePresenter.loadFilesByType(docType, false);
                    break;
                case R.id.tv_mp3:
                    currentFilter = mp3Type;
                    mp3Text.setTextColor(blueColor);
                    filePresenter.loadFilesByType(mp3Type, false);
                    break;
                case R.id.tv_position:
                    // The position item returns to the root and resets the stack to a single fresh
                    // entry, so no deeper level's scroll state survives.
                    currentDir = new File(FileUtil.getRootPath());
                    dirStates.clear();
                    dirStates.add(new CurrentBean());
                    positionText.setTextColor(blueColor);
                    filePresenter.loadDirectory(currentDir, true);
                    break;
            }
        }
    }

    /**
     * Saves where the list was scrolled into the top dirStates entry, so showDirectory can restore
     * that spot when the user returns to this level.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The first visible position is stored only once scrolling stops, so it is never a
            // value from mid-fling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 仅当停止滚动时记录最末次滚动位置
                dirStates.get(dirStates.size() - 1).setScrollPosition(fileListView.getFirstVisiblePosition());
            }

            // Stores the first child's top in pixels, negative when that row is partly scrolled
            // off, or 0 when the list has no children; setSelectionFromTop uses it with the
            // position to restore the exact offset.
            if (fileList != null) {
                View firstView = fileListView.getChildAt(0);
                dirStates.get(dirStates.size() - 1).setScrollTop(firstView != null ? firstView.getTop() : 0);
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file2_upload);

        initViews();

        filePresenter = new UploadPresenterImpl(this, this);

        uploadPath = getIntent().getStringExtra("path");
        if (uploadPath == null || uploadPath.equals("")) {
            uploadPath = getString(R.string.app_name);
        }

        uploadPathButton.setText(String.format(getString(R.string.file_upload_to), uploadPath));

        // With read permission, the root state is pushed before loading so the callback finds a
        // top entry. Without it, the load waits for onRequestPermissionsResult, which expects
        // request code 1.
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            //初始化当前显示目录为根目录
            currentDir = new File(FileUtil.getRootPath());
            dirStates.add(new CurrentBean());
            loadingDialog.show();
            filePresenter.loadDirectory(currentDir, true);
        } else {

            //发出权限请求
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            currentDir = new File(FileUtil.getRootPath());
            dirStates.add(new CurrentBean());
            loadingDialog.show();
            filePresenter.loadDirectory(currentDir, true);

        } else {
            showToast(R.string.error_read_storage_permission_denied);
        }
    }
}
