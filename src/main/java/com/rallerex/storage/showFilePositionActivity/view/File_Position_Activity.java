/*
 * Lets the user choose a destination folder for moving or copying the files passed in the
 * launching intent. onCreate reads the action and the file list and builds a
 * FileOperationPresenter, then initViews embeds a FileListFragment rooted at "/" that excludes
 * those files. The fragment reports folder changes through onParentChanged, which keeps the
 * current fragment so onClick can resolve it into a path. The confirm button sends move or copy to
 * the presenter, and the success callbacks return the action and the list with RESULT_OK and close
 * the screen.
 */
package com.rallerex.storage.showFilePositionActivity.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showFilePositionActivity.FileListFragment;
import com.rallerex.storage.showFilePositionActivity.presenter.FileOperationPresenter;
import com.rallerex.storage.showFilePositionActivity.presenter.FileOperations;
import com.rallerex.storage.util.ComponentFactory;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.NewFolderDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 展示文件移动和复制的路径
 */

public class File_Position_Activity extends BaseActivity implements View.OnClickListener, FileListFragment.FragmentCallback,FilePositionView{

    private TextView cancelText;
    private Button actionButton;
    private TextView newFileText;
    private ListView listView;
    private LinearLayout backLayout;
    private TextView folderNameText;
    private TextView pathText;
    /**
     * Intent extra "action". Only "move" and "copy" lead to an operation; any other value leaves
     * the button text as the raw action, and confirm then does nothing.
     */
    private String action;
    /**
     * The items to move or copy, from the "fileList" extra; they are also excluded from the folder
     * list and returned in the result.
     */
    private List<FileBean> fileList;
    /**
     * The current folder's fragment, set only by onParentChanged; it is null before the first
     * onParentChanged call.
     */
    private FileListFragment fragment;
    private LoadingDialog loadingDialog;
    private FileOperations presenter;

    private void initViews() {
        cancelText = findViewById(R.id.tv_cancel);
        actionButton = findViewById(R.id.btn);
        newFileText = findViewById(R.id.tv_newfile);
        listView = findViewById(R.id.lv);
        backLayout = findViewById(R.id.ll_back);
        folderNameText = findViewById(R.id.tv_folderName);
        pathText = findViewById(R.id.tv_path);

        actionButton.setText(action);
        cancelText.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        newFileText.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        loadingDialog = new LoadingDialog(File_Position_Activity.this);
        //移动
        if(action.equals("move")) {
            // The label shows the item count; for example, three files format 3 into the
            // file_move_item_count string.
            actionButton.setText(String.format(getString(R.string.file_move_item_count), fileList.size()));
        }
        //复制
        else if(action.equals("copy")){
            actionButton.setText(String.format(getString(R.string.file_copy_item_count), fileList.size()));
        }
        //加载所有的文件
        FileBean fileBean  = new FileBean();
        // The listing starts from a synthetic root entry named "/", and its id 1 is what onClick
        // later turns into a path.
        fileBean.setFileId(1);
        fileBean.setFileName("/");
        //展示FileListFragment
        FileListFragment fragment = new FileListFragment();
        fragment.setFolder(fileBean);
        fragment.setExcluded(fileList);
        fragment.setListener(this);
        // This local fragment is never stored in the field. The field is assigned only through
        // onParentChanged, and onClick and onFolderCreated read the current folder from it.
        getSupportFragmentManager().beginTransaction().add(R.id.lv_container, fragment).commit();
    }

    @Override
    public void onMoveSuccess(int succeededCount, int failedCount) {
        Toast.makeText(this, String.format(getString(R.string.file_operation_move_success), succeededCount, failedCount), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("actionName", action);
        // The list is cast to Serializable for the extra, so the caller gets the moved items back
        // along with the action name.
        intent.putExtra("list", (Serializable) fileList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onParentChanged(FileListFragment fileListFragment) {
        if (fileListFragment == null) return;
        this.fragment = fileListFragment;

        // The back row is shown only while the fragment manager's back stack has entries; with an
        // empty stack it is gone.
        boolean hasParent = getSupportFragmentManager().getBackStackEntryCount() > 0 ? true:false;
        pathText.setText(fileListFragment.getFolder().getFileName());
        backLayout.setVisibility(hasParent ? View.VISIBLE:View.GONE);

    }

    @Override
    public void onEncryptSuccess(List<FileBean> items, boolean isEncrypted) {

    }

    @Override
    public void onCopySuccess(int succeededCount, int failedCount) {
        // Copy success mirrors move: a toast with both counts, then the same result extras and
        // finish.
        Toast.makeText(this, String.format(getString(R.string.file_operation_copy_success), succeededCount, failedCount), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("actionName", action);
        intent.putExtra("list", (Serializable) fileList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemsRemoved(List<FileBean> items) {

    }

    @Override
    public void showMoveError(String error) {
        showToastMessage(error);
    }

    @Override
    public void showCopyError(String error) {
        showToastMessage(error);
    }

    @Override
    public void onFolderCreated(FileBean folder) {
        if (fragment != null) {
            // The new folder is inserted at position 0 of the currently displayed fragment, so it
            // appears first in the list.
            fragment.addItem(folder, 0);
        }
    }

    @Override
    public void showCreateFolderError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void showRenameError(String error) {

    }

    @Override
    public void showRemoveError(String error) {

    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void showEncryptError(String error) {

    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void onRenameSuccess() {

    }

    @Override
    public void onDownloadEnd() {

    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onClick(View v) {
        // The path is resolved before the switch, so every click, including cancel, needs fragment
        // to have been set by onParentChanged.
        final String folderPath = FileUtil.getPathById(this, fragment.getFolder().getFileId());
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.btn:
                //移动
                if(action.equals("move")){
                    presenter.moveItems(fileList, folderPath);
                }
                //复制
                else if(action.equals("copy")){
                     presenter.copyItems(fileList, folderPath);
                }
                break;
            case R.id.tv_newfile:
                //新建文件夹
                final NewFolderDialog newFolderDialog = new NewFolderDialog(File_Position_Activity.this);
                newFolderDialog.setOnNameEnteredListener(new NewFolderDialog.OnNameEnteredListener() {
                    @Override
                    public void onNameEntered(String name) {
                        // Joins the current path and the entered name: "/" with "docs" gives
                        // "/docs" rather than "//docs", and "/a" with "docs" gives "/a/docs".
                        String parent = folderPath;
                        if (folderPath.equals("/")) parent = "";
                        String newFolderName = parent + "/" + name;
                        presenter.createFolder(newFolderName);
                    }
                });
                newFolderDialog.show();
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_positioin);

        // ComponentFactory supplies the FileSorter that the presenter's HttpFileOperations uses.
        presenter = new FileOperationPresenter(this, ComponentFactory.getComponent(getApplicationContext()), this);
        Intent intent = getIntent();
        action = intent.getStringExtra("action");


        // Both extras must be read before initViews, which uses action and fileList to label the
        // button and to exclude items.
        fileList = (List<FileBean>) intent.getSerializableExtra("fileList");
        initViews();
    }
}
