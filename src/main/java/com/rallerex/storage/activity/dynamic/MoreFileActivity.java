/*
 * Shows the files of one dynamic entry in a list sorted by name, and runs the per-file actions
 * that the list adapter reports: open or play, download, move, copy, rename, delete and toggling
 * encrypted backup. Each adapter callback first stores the tapped file in selectedFile. The bottom
 * dialogs are built once and their click handlers read that field later, so it must be set before
 * any dialog is shown. Rename, delete and backup send form POSTs through HttpUtil, and their
 * OkHttp callbacks post every list and UI change back with runOnUiThread. A download that is
 * waiting on storage permission is parked in pendingFile until the permission result arrives.
 */
package com.rallerex.storage.activity.dynamic;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.MusicPlayerActivity;
import com.rallerex.storage.activity.file.MoreInfoActivity;
import com.rallerex.storage.bean.DownloadModel;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.file.adapter.FileListAdapter;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.view.adapter.ItemActionListener;
import com.rallerex.storage.showFilePositionActivity.view.File_Position_Activity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.PermissionDialog;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.TransferManager;
import com.rallerex.storage.view.LoadingDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MoreFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ItemActionListener {
    /**
     * Entry read from the launching intent; it supplies the title and the file list.
     */
    private ActivityBean dynamicItem;
    private ListView listView;
    private FileListAdapter fileAdapter;
    /**
     * List handed to FileListAdapter; the rename and backup handlers edit its entries in place and
     * then call notifyDataSetChanged. It stays null when initData skips setup.
     */
    private List<FileBean> files;
    /**
     * Rows of the more dialog, kept so that onClick can tell which row was tapped by comparing
     * references; they stay null until showMoreDialog first builds the dialog.
     */
    private TextView moreInfoView, renameView, copyView, encryptBackupView;
    private View loadingView;
    /**
     * Both dialogs are built on first use and then reused; only the label text and the target file
     * change between shows.
     */
    private Dialog moreDialog;
    private Dialog deleteDialog;
    private LoadingDialog progressDialog;
    /**
     * Set by every adapter callback before a dialog opens; the dialog listeners read it at click
     * time instead of capturing a file.
     */
    private FileBean selectedFile; // 选择的文件是哪个
    /**
     * The request code the move screen is started with.
     */
    private final int moveRequestCode=255;
    /**
     * Read back in onRequestPermissionsResult once the write permission request with code 2
     * returns.
     */
    private FileBean pendingFile; // 等待下载的文件

    /**
     * 启动该Activity的Intent
     *
     * @param context 上下文
     */
    public static Intent createIntent(Context context, ActivityBean item) {
        // The entry goes in as a Serializable extra under ACTIVITY, the key that initData reads it
        // back with.
        Intent intent = new Intent(context, MoreFileActivity.class);
        intent.putExtra("ACTIVITY", item);
        return intent;
    }

    /**
     * Opens a text field prefilled with the current name. Confirming posts file_id and new_name,
     * and on success writes the new name into the local list entry so the row updates without a
     * reload.
     */
    private void showRenameDialog() {
        final EditText editText = new EditText(this);
        editText.setMaxLines(1);
        editText.setText(selectedFile.getFileName());
        // The confirm label is set on the negative button, which carries the rename handler; the
        // positive button, labeled cancel, has no listener and only closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setIcon(null)
                .setTitle(R.string.file_rename)
                .setView(editText)
                .setPositiveButton(R.string.global_cancel, null)
                .setNegativeButton(R.string.global_confirm, (dialogInterface, i) -> {
                    // Shown before the request and dismissed on every callback path, including
                    // network failure and server error.
                    progressDialog.show();
                    FormBody body = new FormBody.Builder()
                            .add("file_id", "" + selectedFile.getFileId())
                            .add("new_name", editText.getText().toString())
                            .build();
                    Request request = new Request.Builder().url(ApiUrls.getRenameFileUrl(
                            null, null)).post(body).build();
                    HttpUtil.enqueue(request, new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            runOnUiThread(() -> {
                                progressDialog.dismiss();
                                showToast(R.string.no_net);
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response httpResponse) {
                            FSResponse response;
                            response = FSResponse.wrap(httpResponse);
                            // The FSResponse success flag decides the branch; the raw OkHttp
                            // response is not read here.
                            if (response.isSuccessfully()) {
                                runOnUiThread(() -> {
                                    // Looks the entry up with indexOf on selectedFile as it stands
                                    // when the response arrives, and reads the name from the text
                                    // field again rather than from the sent body.
                                    files.get(files.indexOf(selectedFile)).setFileName(editText.getText().toString());
                                    fileAdapter.notifyDataSetChanged();
                                    progressDialog.dismiss();
                                });
                                // Returning here keeps the error branch below from also running.
                                return;
                            }
                            runOnUiThread(() -> {
                                progressDialog.dismiss();
                                // Unsuccessful replies go to ErrorHandler as BOX_SERVER errors,
                                // carrying the response's error code.
                                ErrorHandler.ErrorMessage message = new ErrorHandler.ErrorMessage(response.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER);
                                ErrorHandler.handleErrorMessage(MoreFileActivity.this, message);
                            });
                        }
                    });
                })
                .show();
    }

    private void showDeleteDialog() {
        // The sheet is built once; its delete button calls deleteFile with whatever selectedFile
        // holds when it is tapped, so callers set selectedFile first.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View deleteView = LayoutInflater.from(this).inflate(R.layout
                    .photo_delete_dialog, null);

            deleteView.findViewById(R.id.tv_delete).setOnClickListener(view -> {
                deleteDialog.dismiss();
                deleteFile(selectedFile);
            });
            deleteView.findViewById(R.id.tv_cancel).setOnClickListener(view -> deleteDialog.dismiss());

            deleteDialog.setContentView(deleteView);
            Window window = deleteDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                // With BOTTOM gravity, y lifts the sheet 20 pixels off the bottom edge.
                lp.y = 20;
                window.setAttributes(lp);
            }

        }
        deleteDialog.show();
    }

    /**
     * Toggles encrypted backup for one file. An entry with status 1 or marked needBackup gets the
     * delete URL, and any other entry gets the backup URL. The id list is sent as Arrays.toString
     * output, so file id 42 becomes the string [42].
     */
    private void encryptBackup(FileBean file){
        progressDialog.show();
        String[] fileIds = {file.getFileId() + ""};
        FormBody body = new FormBody.Builder()
                .add("file_id_list", Arrays.toString(fileIds))
                .build();
        final String url;
        if(file.getBackupStatus()==1||file.isNeedBackup())
            url= ApiUrls.getDeleteEncryptBackupUrl();
        else
            url= ApiUrls.getEncryptBackupUrl();

        Log.d("debug", "EncryptBackup: "+file.getBackupStatus()+file.isNeedBackup());
        Log.d("debug", "EncryptBackup: "+url);
        Request request = new Request.Builder().url(url).post(body).build();

        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    showToast( R.string.no_net);
                });
            }

            @Override
            public void onResponse(Call call, Response httpResponse) {
                FSResponse response = FSResponse.wrap(httpResponse);
                if (response.isSuccessfully()) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        // On success the local flags flip, using the same test that picked the
                        // URL. Status 0 with needBackup false becomes needBackup true, and status
                        // 1 becomes needBackup false. backupStatus is then reset to 0, so after
                        // that needBackup alone carries the state.
                        int index= files.indexOf(file);
                        boolean originStatus;
                        if(files.get(index).getBackupStatus()==1||files.get(index).isNeedBackup()){
                            originStatus=true;
                        }else originStatus=false;
                        Log.d("debug", "run: "+originStatus);
                        files.get(index).setNeedBackup(!originStatus);
                        files.get(index).setBackupStatus(0);
                        fileAdapter.notifyDataSetChanged();
                    });
                    return;
                }
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    ErrorHandler.ErrorMessage message = new ErrorHandler.ErrorMessage(response.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER);
                    ErrorHandler.handleErrorMessage(MoreFileActivity.this, message);
                });
            }
        });
    }

    // 文件下载
    @Override
    public void onItemDownloadClick(FileBean file) {
        // Without write storage permission the file is parked and the explanation dialog sends the
        // system request with code 2; the download then starts from onRequestPermissionsResult.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingFile = file;
            PermissionDialog.showPermissionDialog(2, this,
                    () -> ActivityCompat.requestPermissions(MoreFileActivity.this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                            2));
            return;
        }
        DownloadModel model = new DownloadModel(file.getFileId(), file.getFileName());
        TransferManager.getInstance().startDownload(model);
        // The toast confirms only that the download was queued with TransferManager, not that it
        // finished.
        showToast( R.string.transmission_add_to_download_queue_success);
    }


    // 文件移动
    @Override
    public void onItemLongClick(FileBean file) {
        // A long press starts a move. The file is wrapped in a one-item list, passed as
        // Serializable under fileList with action move, and the picker is started with
        // moveRequestCode 255, which tells its result apart from copy's code 0.
        selectedFile = file;
        Intent intent = new Intent(this, File_Position_Activity.class);
        intent.putExtra("action", "move");
        List<FileBean> list = new ArrayList<>();
        list.add(selectedFile);
        intent.putExtra("fileList", (Serializable) list);
        startActivityForResult(intent, moveRequestCode);
    }


    // 点击开删
    @Override
    public void onItemMenuClick(FileBean file) {
        // selectedFile must be set before the dialog because the delete button reads it when
        // tapped.
        selectedFile = file;
        showDeleteDialog();
    }

    // 点击开更多
    @Override
    public void onItemShareClick(FileBean file) {
        // Set first because the encrypt backup, info, copy and rename handlers of the reused
        // dialog all read this field.
        selectedFile = file;
        showMoreDialog(file);
    }

    /**
     * Posts the single id in the same bracketed list form as encryptBackup. On success it drops
     * the file from the local list and collapses the adapter's expanded row.
     */
    public void deleteFile(FileBean file) {
        progressDialog.show();
        String[] fileIds = {file.getFileId() + ""};

        FormBody body = new FormBody.Builder()
                .add("file_id_list", Arrays.toString(fileIds))
                .build();
        Request request = new Request.Builder().url(ApiUrls.getDeleteFileUrl())
                .post(body)
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(MoreFileActivity.this, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response httpResponse) {
                FSResponse response;
                response = FSResponse.wrap(httpResponse);

                if (response.isSuccessfully()) {
                    runOnUiThread(() -> {
                        files.remove(file);
                        fileAdapter.collapseExpanded();
                        progressDialog.dismiss();
                    });
                    return;
                }
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    ErrorHandler.ErrorMessage message = new ErrorHandler.ErrorMessage(response.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER);
                    ErrorHandler.handleErrorMessage(MoreFileActivity.this, message);
                });
            }
        });
    }

    public void showMoreDialog(FileBean file) {
        // Views and listeners are created only on the first call; later calls just refresh the
        // backup label. It reads encrypt (blue) when needBackup is false and the status is not 1,
        // and un-encrypt (red) otherwise.
        if (moreDialog == null) {
            moreDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View moreView = LayoutInflater.from(this).inflate(R.layout.file_more_dialog, null);
            moreInfoView = moreView.findViewById(R.id.tv_moreinfo);
            renameView = moreView.findViewById(R.id.tv_rename);
            copyView = moreView.findViewById(R.id.tv_copy);
            encryptBackupView = moreView.findViewById(R.id.tv_encrypt_backup);

            if (!file.isNeedBackup() && file.getBackupStatus() != 1) {
                encryptBackupView.setText(getString(R.string.file_encrypt_backup));
                encryptBackupView.setTextColor(ContextCompat.getColor(this, R.color.blue));
            } else {
                encryptBackupView.setText(getString(R.string.file_un_encrypt_backup));
                encryptBackupView.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            }
            // Uses selectedFile rather than the file parameter, because this listener is created
            // once and would otherwise keep acting on the first file shown.
            encryptBackupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moreDialog.dismiss();
                    encryptBackup(selectedFile);
                }
            });


            moreView.findViewById(R.id.tv_cancel2).setOnClickListener(view -> moreDialog.dismiss());

            // These three rows route to onClick, which matches them by reference.
            moreInfoView.setOnClickListener(this);
            renameView.setOnClickListener(this);
            copyView.setOnClickListener(this);

            moreDialog.setContentView(moreView);
            Window window = moreDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = 20;
                window.setAttributes(lp);
            }
        } else {
            if (!file.isNeedBackup() && file.getBackupStatus() != 1) {
                encryptBackupView.setText(getString(R.string.file_encrypt_backup));
                encryptBackupView.setTextColor(ContextCompat.getColor(this, R.color.blue));
            } else {
                encryptBackupView.setText(getString(R.string.file_un_encrypt_backup));
                encryptBackupView.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            }
        }
        moreDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view with a cached row, and every branch dismisses the
        // more dialog.
        if (view == moreInfoView) {
            Intent intent = new Intent(this, MoreInfoActivity.class);
            intent.putExtra("bean", selectedFile);
            startActivity(intent);
            moreDialog.dismiss();
        }
        if (view == copyView) {
            moreDialog.dismiss();
            Intent intent = new Intent(this, File_Position_Activity.class);
            intent.putExtra("action", "copy");
            List<FileBean> list = new ArrayList<>();
            list.add(selectedFile);
            intent.putExtra("fileList", (Serializable) list);
            // Copy opens the same picker with action copy and request code 0.
            startActivityForResult(intent, 0);
        }
        if (view == renameView) {
            moreDialog.dismiss();
            showRenameDialog();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morefile);
        // initData runs after setContentView because it looks up views in that layout.
        initData();
        findViewById(R.id.ib_back).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Reads the entry and sets the title to its device name. The list is filled only when the
     * entry's list size equals its file count; otherwise the list gets no adapter and no click
     * handler, and the pb progress view stays visible.
     */
    private void initData() {
        loadingView = findViewById(R.id.pb);
        progressDialog = DialogFactory.createCustomDialog(this);

        dynamicItem = (ActivityBean) getIntent().getSerializableExtra("ACTIVITY");

        TextView tv = findViewById(R.id.tv_title);
        tv.setText(dynamicItem.getDeviceName());

        listView = findViewById(R.id.lv);
        if (dynamicItem.getFileList().size() == dynamicItem.getFileCount()) {
            files = dynamicItem.getFileList();
            // Sorts in place with String.compareTo, which is case sensitive; for example B.txt
            // comes before a.txt.
            Collections.sort(files, (file, file2) -> file.getFileName().compareTo(file2.getFileName()));
            listView.setOnItemClickListener(this);
            fileAdapter = new FileListAdapter(this, files, true);
            listView.setAdapter(fileAdapter);
            loadingView.setVisibility(View.GONE);
            // Registering this activity lets the adapter's row buttons call the onItem methods
            // above.
            fileAdapter.setActionListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Type 4 files open the music player with a playlist of only the type 4 files, in list
        // order. The index extra is the tapped file's position in that sublist: if rows 0 and 3
        // are type 4, tapping row 3 sends index 1. Other types go to FileUtil.openFile.
        if (files.get(position).getFileType() == 4) {
            List<FileBean> list = new ArrayList<>();
            for (int index = 0; index < files.size(); index++) {
                if (files.get(index).getFileType() == 4)
                    list.add(files.get(index));
            }
            Intent intent = new Intent(this, MusicPlayerActivity.class);
            intent.putExtra("index", list.indexOf(files.get(position)));
            intent.putExtra("list", (Serializable) list);
            startActivity(intent);
            return;
        }
        FileUtil.openFile(this, files.get(position));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int message;
        // Only code 2 with its first result granted starts the parked download; a denial, an empty
        // result or any other request code shows the permission denied toast.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DownloadModel model = new DownloadModel(pendingFile.getFileId(), pendingFile.getFileName());
            TransferManager.getInstance().startDownload(model);
            message = R.string.transmission_add_to_download_queue_success;
        } else {
            message = R.string.error_read_storage_permission_denied;
        }
        showToast(message);
    }
}
