/*
 * Lets the user browse storage folders and return one as the upload destination. initViews wires
 * up the buttons and adds a FileListFragment for the root folder. Fragments report folder changes
 * through onParentChanged, which records the visible fragment in attachedFragment and updates the
 * title and back button. The new-folder and confirm actions both turn that fragment's folder into
 * a display path. Folder creation goes through a FileOperationPresenter whose callbacks land in
 * the FilePositionView methods here; of those, only folder creation, its error, and the loading
 * dialog have any effect.
 */
package com.rallerex.storage.showLocalFile2Upload.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showFilePositionActivity.FileListFragment;
import com.rallerex.storage.showFilePositionActivity.presenter.FileOperationPresenter;
import com.rallerex.storage.showFilePositionActivity.presenter.FileOperations;
import com.rallerex.storage.showFilePositionActivity.view.FilePositionView;
import com.rallerex.storage.util.ComponentFactory;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.NewFolderDialog;

import java.util.List;

public class SelectPathForUploadActivity extends BaseActivity implements FileListFragment.FragmentCallback, FilePositionView{

    private TextView titleView;
    private LoadingDialog loadingDialog;
    private RelativeLayout backLayout;
    private FileOperations presenter;
    private FileListFragment browserFragment;
    /**
     * Fragment currently showing a folder. It is assigned only in onParentChanged and is read by
     * the new-folder and confirm actions.
     */
    private FileListFragment attachedFragment;

    private void initViews(){
        loadingDialog = DialogFactory.createCustomDialog(SelectPathForUploadActivity.this);
        backLayout = findViewById(R.id.rl_back);
        // Back walks the fragment back stack through onBackPressed, while cancel finishes at once
        // without setting a result.
        backLayout.setOnClickListener((v)->{
            onBackPressed();
        });
        View cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener((v)->{
            finish();
        });
        titleView = findViewById(R.id.tv_title);
        View btn = findViewById(R.id.btn);
        btn.setOnClickListener((v)->{
            confirmSelection();
        });
        View newFolderView = findViewById(R.id.tv_newfile);
        newFolderView.setOnClickListener((v)->{
            showNewFolderDialog();
        });
        // The root folder is described by id 1 and name /; onParentChanged checks for the name /
        // to show the app name as the title.
        FileBean fileRoot = new FileBean();
        fileRoot.setFileId(1);
        fileRoot.setFileName("/");
        browserFragment = new FileListFragment();
        browserFragment.setFolder(fileRoot);
        browserFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.lv_container, browserFragment).commit();
    }

    private void showNewFolderDialog(){
        // The path is read once when the dialog opens, so a later folder change does not move
        // where the new folder is created.
        String parentPath = FileUtil.getDisplayPath(this, attachedFragment.getFolder().getFileId());
        NewFolderDialog dialog = new NewFolderDialog(SelectPathForUploadActivity.this);
        dialog.setOnNameEnteredListener(new NewFolderDialog.OnNameEnteredListener() {
            @Override public void onNameEntered(String name) {
                String parent = parentPath;
                // Avoids a double slash at root: parent / with name x gives /x, while /docs with x
                // gives /docs/x.
                if (parent.equals("/")) {
                    parent = "";
                }
                presenter.createFolder(parent + "/" + name);
            }
        });
        dialog.show();
    }

    private void confirmSelection(){
        String parentPath = FileUtil.getDisplayPath(this, attachedFragment.getFolder().getFileId());
        Intent intent = new Intent();
        intent.putExtra("path",parentPath);
        // Callers read the chosen folder from the path extra under result code 99.
        setResult(99,intent);
        finish();
    }

    @Override
    public void onFolderCreated(FileBean directory) {
        // Reloads the first page of the root fragment created in initViews, not of the fragment
        // currently attached.
        if (browserFragment != null)
            browserFragment.loadFirstPage();
    }

    @Override
    public void showCreateFolderError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void showRenameError(String error) {
        // do nothing
    }

    @Override
    public void onEncryptSuccess(List<FileBean> selection, boolean isEncrypted) {
        // do nothing
    }

    @Override
    public void onRenameSuccess() {
        // do nothing
    }

    @Override
    public void showRemoveError(String msg) {
        // do nothing
    }

    @Override
    public void onItemsRemoved(List<FileBean> removedEntries) {
        // do nothing
    }

    @Override
    public void showMoveError(String errorMessage) {
        // do nothing
    }

    @Override
    public void onMoveSuccess(int moveCount, int failCount) {
        // do nothing
    }

    @Override
    public void showCopyError(String errorMessage) {
        // do nothing
    }

    @Override
    public void onCopySuccess(int copyCount, int failCount) {
        // do nothing
    }

    @Override
    public void showEncryptError(String msg) {
        // do nothing
    }

    @Override
    public void onParentChanged(FileListFragment fileListFragment) {
        if (fileListFragment == null)
            return;
        attachedFragment = fileListFragment;
        // The back button is shown only when at least one folder fragment sits on the back stack.
        boolean showBackView = getSupportFragmentManager().getBackStackEntryCount() > 0;
        // Show current path
        titleView.setText(attachedFragment.getFolder().getFileName().equals("/") ?
                getString(R.string.app_name) : attachedFragment.getFolder().getFileName());
        backLayout.setVisibility(showBackView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDownloadEnd() {
        // do nothing
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void showLoading(){
        loadingDialog.show();
    }

    @Override
    public void hideLoading(){
        loadingDialog.dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_select_path_for_upload);
        presenter = new FileOperationPresenter(this, ComponentFactory.getComponent(getApplicationContext()), this);
        initViews();
    }
}
