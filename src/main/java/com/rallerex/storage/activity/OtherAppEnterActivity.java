/*
 * Takes a file shared from another app through the intent's clip data, shows its name, size and
 * thumbnail, and uploads it to a chosen folder. Login is decided once in onCreate from whether the
 * stored token equals unknown; when logged out, the path row and upload button show a snackbar
 * that leads to WelcomeActivity. selectedPath holds the folder, and the app_name string stands for
 * the root, which is passed to the upload model as null. Uploading hands the model to
 * TransferManager, opens MainActivity and finishes, either directly or after read permission is
 * granted.
 */
package com.rallerex.storage.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.showLocalFile2Upload.view.SelectPathForUploadActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.FileMetaUtil;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.TransferManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

//接收从其他应用传递过来的数据
public class OtherAppEnterActivity extends BaseActivity {

    /**
     * Fixed in onCreate; gates both the path picker and the upload button.
     */
    private boolean loggedIn;
    private TextView nameText;
    private TextView sizeText;
    private TextView pathText;
    /**
     * Target folder for the upload; the app_name string stands for the root folder and becomes
     * null when the upload model is built.
     */
    private String selectedPath;
    private String filePath;
    /**
     * Set only when the shared URI resolves to a path; setupViews and both upload paths read it.
     */
    private File file;
    private ImageView thumbnailView;

    /**
     * Binds the views that do not need the file, so cancel works even when nothing was shared.
     */
    private void bindViews() {
        findViewById(R.id.tv_cancel).setOnClickListener((v) -> finish());
        nameText = findViewById(R.id.tv_name);
        sizeText = findViewById(R.id.tv_size);
        thumbnailView = findViewById(R.id.fl);//显示文件缩略图
    }

    //layout
    private void setupViews() {
        // Requires file to be set, since the name, size and thumbnail are read from it at the end.
        pathText = findViewById(R.id.tv_position);

        findViewById(R.id.rl_path).setOnClickListener((v) -> {
            if (loggedIn) {//显示选择路径的界面
                // Uses request code 99 for the folder picker; onActivityResult applies the choice.
                startActivityForResult(new Intent(this, SelectPathForUploadActivity.class), 99);
            } else {
                showLoginSnack(v);
            }
        });

        findViewById(R.id.btn).setOnClickListener((v) -> {
            if (loggedIn) {//申请读取本地存储权限
                if (PermissionUtil
                        .hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Passes true as the last argument, while the same call after a permission
                    // grant passes false.
                    UploadModel model = FileMetaUtil.buildUploadModelFromFile(
                            file,
                            selectedPath.equals(getString(R.string.app_name)) ? null : selectedPath,
                            this, true);
                    TransferManager.getInstance().startUpload(model, this);
                    startActivitySafely(this, MainActivity.class);
                    finish();
                } else {
                    // Uses request code 1; onRequestPermissionsResult finishes the upload on
                    // grant.
                    ActivityCompat
                            .requestPermissions(this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                }
            } else {
                showLoginSnack(v);
            }
        });

        nameText.setText(file.getName());
        sizeText.setText(FileUtil.formatFileSizeOf(file));
        ImageLoader.loadFile(this, file, thumbnailView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tests the result code, not the request code, so the picker must finish with result code
        // 99 for a choice to be applied.
        if (resultCode == 99) {
            selectedPath = data.getStringExtra("path");
            // A missing path falls back to the root value.
            selectedPath = selectedPath == null ? getString(R.string.app_name) : selectedPath;
            pathText.setText(selectedPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_app_enter);
        bindViews();

        // unknown is the value compared against to detect a missing token.
        if (AppPrefs.getBoxToken(this).equals("unknown")) {
            loggedIn = false;
        } else {
            loggedIn = true;
        }

        selectedPath = getString(R.string.app_name);//app_name是文件根目录名称
        ClipData.Item item = null;
        // getClipData returns null when nothing was attached, and the exception from that, or from
        // an empty clip, leaves item null.
        try {
            item = getIntent().getClipData().getItemAt(0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Without an item, or when its URI resolves to no path, setupViews is skipped, so the
        // path row and upload button get no listeners.
        if (item != null) {
            filePath = FileUtil.resolveUriPath(item.getUri());
            if (filePath != null) {
                file = new File(filePath);
                setupViews();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or a denied or empty result, falls through to the denial toast.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            UploadModel model =
                    FileMetaUtil
                            .buildUploadModelFromFile(file,
                                    selectedPath.equals(getString(R.string.app_name)) ? null : selectedPath,
                                    this, false);
            TransferManager.getInstance().startUpload(model, this);
            startActivitySafely(this, MainActivity.class);
            finish();
        } else {
            showToast(R.string.error_read_storage_permission_denied);
        }
    }

    /**
     * Shown to a logged-out user; its action opens the login screen and closes this one.
     */
    public void showLoginSnack(View v) {
        Snackbar.make(v, R.string.un_login_msg, Snackbar.LENGTH_LONG)
                .setAction(R.string.to_login, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivitySafely(OtherAppEnterActivity.this, WelcomeActivity.class);
                        finish();
                    }
                })
                .show();
    }
}
