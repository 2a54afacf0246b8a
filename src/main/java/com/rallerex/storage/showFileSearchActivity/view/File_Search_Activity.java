/*
 * Screen that searches files by keyword as the user types and shows the results in a paged list.
 * Each text change clears the accumulated list, resets the offset and asks FileSearchPresenter for
 * the first 100 results. Pulling up for more adds 100 to the offset, and showFiles appends each
 * page and stops paging when a page is shorter than 100. Taps open folders, audio, images or other
 * files, while item menus go through dialogs to FileOperationPresenter, whose callbacks update the
 * same list. Saved search keywords are read from StorageDatabase on a background thread.
 */
package com.rallerex.storage.showFileSearchActivity.view;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.MusicPlayerActivity;
import com.rallerex.storage.activity.file.File_ListViewActivity;
import com.rallerex.storage.activity.file.MoreInfoActivity;
import com.rallerex.storage.adapter.SearchAdapter;
import com.rallerex.storage.bean.DownloadModel;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.file.adapter.FileListAdapter;
import com.rallerex.storage.fragment.showDynamicFragment.view.adapter.ItemActionListener;
import com.rallerex.storage.showFilePositionActivity.presenter.FileOperationPresenter;
import com.rallerex.storage.showFilePositionActivity.presenter.FileOperations;
import com.rallerex.storage.showFilePositionActivity.view.FilePositionView;
import com.rallerex.storage.showFilePositionActivity.view.File_Position_Activity;
import com.rallerex.storage.showFileSearchActivity.presenter.FileSearchPresenter;
import com.rallerex.storage.showFileSearchActivity.presenter.FileSearcher;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.util.ComponentFactory;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.TransferManager;
import com.rallerex.storage.view.DeleteConfirmDialog;
import com.rallerex.storage.view.FileActionDialog;
import com.rallerex.storage.view.RenameDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class File_Search_Activity extends BaseActivity implements  TextWatcher,
        AdapterView.OnItemClickListener,
        ItemActionListener,
        FilePositionView,
        FileSearchView
{

    private SmartRefreshLayout refreshLayout;
    private FileListAdapter adapter;
    private ListView listView;
    private EditText searchInput;
    /**
     * Holds every page received so far for the current keyword. The adapter is built on this list,
     * and onTextChanged clears it before each new search.
     */
    private List<FileBean> fileList = new ArrayList<>();

    private FileSearcher searchPresenter;

    /**
     * Created with the activity, so work posted to it runs on the UI thread. It carries the
     * history setup back from the loading thread.
     */
    private Handler handler = new Handler();
    private List<String> historyKeywords = new ArrayList<>();
    /**
     * Holds the file waiting on the storage permission request with code 2. It is read in
     * onRequestPermissionsResult.
     */
    private FileBean pendingFile;
    private FileOperations positionPresenter;

    /**
     * Start index of the last requested page. It is reset to 0 in afterTextChanged and raised by
     * 100 on each load-more.
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list_view_filter);

        View headView = findViewById(R.id.rl_serach);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        // Pull-to-refresh is off, and only loading more at the bottom is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

                // The offset is raised before the request, so the first load-more asks for results
                // 100 to 199. It uses the same page size of 100 that showFiles uses to detect the
                // last page.
                offset+=100;
                // The listener reads searchInput only when it fires, after onCreate has assigned
                // it below.
                searchPresenter.search(searchInput.getText().toString(), offset, 100);

            }
        });
        searchInput = findViewById(R.id.et);
        searchInput.addTextChangedListener(this);

        listView = findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        searchPresenter = new FileSearchPresenter(this,ComponentFactory.getComponent(getApplicationContext()));

        positionPresenter = new FileOperationPresenter(this, ComponentFactory.getComponent(getApplicationContext()), this);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());

        // Load the saved search keywords in the background
        new Thread(() -> {
            StorageDatabase instance = StorageDatabase.getInstance();
            List<String> search_keys = instance.getSearchKeys();
            // The database read stays off the UI thread, and only the adapter setup is posted back
            // through handler.
            historyKeywords.addAll(search_keys);
            handler.post(() -> {
                SearchAdapter historyAdapter = new SearchAdapter(historyKeywords, File_Search_Activity.this);
                // Tapping a history entry deletes that keyword from the database on another thread
                // and removes it from the list at once on the UI thread.
                historyAdapter.setOnItemClickListener(position -> {
                    // The keyword is read before the removal so the background delete gets the
                    // right entry.
                    String keyword = historyKeywords.get(position);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StorageDatabase.getInstance().deleteSearchKey(keyword);
                        }
                    }).start();
                    historyKeywords.remove(position);
                    historyAdapter.notifyDataSetChanged();
                });
            });
        }).start();

    }





    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        FileBean item = (FileBean) adapter.getItem(position);
        if (FileUtil.isFolder(item)) {
            startActivity(File_ListViewActivity.createIntent(this, item));
            return;
        }

        // File types 2 and 3 skip this branch and go to the image pager below. Other files open in
        // the music player if they are audio, else through FileUtil.openFile.
        if (item.getFileType() != 2 && item.getFileType() != 3) {
            if (FileUtil.isAudioFile(item.getFileName())) {
                // Only audio results are copied, so index is the item's position among the audio
                // results.
                List<FileBean> musiclist = new ArrayList<FileBean>();
                for( int i = 0; i < fileList.size(); i++)
                {
                    if (FileUtil.isAudioFile(fileList.get(i).getFileName()))
                                    musiclist.add(fileList.get(i));
                }
                Intent intent = new Intent(this,MusicPlayerActivity.class);
                // Example: with results [song A, document, song B] and song B tapped, musiclist is
                // [A, B] and index is 1. indexOf matches through equals.
                int index = musiclist.indexOf(item);
                intent.putExtra("index",index);
                intent.putExtra("list", (Serializable) musiclist);
                startActivity(intent);
                return;
            }

            FileUtil.openFile(this, item);
            return;
        }

        // Collects every type 2 or 3 result in list order and records, by file id, where the
        // tapped item lands. Example: results [type 2 X, document, type 3 Y] with Y tapped give
        // paths [X, Y] and start_pos 1.
        List<FileBean> paths = new ArrayList<>();
        int start_pos = 0;
        for (int i = 0; i < fileList.size(); i++) {

            if (fileList.get(i).getFileType() == 2 || fileList.get(i).getFileType() == 3) {
                paths.add(fileList.get(i));
                if (fileList.get(i).getFileId() == item.getFileId()) {
                    start_pos = paths.size() - 1;
                }
            }
        }

        Intent intent = new Intent(this, ImagePagerActivity.class);
        // The pager list goes through MemoryStore under TAG_IMAGE_PAGER rather than the intent,
        // and only the start index travels as an extra.
        MemoryStore.getInstance().put("TAG_IMAGE_PAGER", paths);
        intent.putExtra("image_index", start_pos);
        startActivity(intent);
        // Zero animation resources turn off the transition into the pager.
        overridePendingTransition(0, 0);

    }

    @Override
    public void onItemMenuClick(FileBean fileBean) {
        // The item menu goes straight to a delete confirmation for that single file.
        showDeleteDialog(fileBean);
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadEnd() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermission;
        int messageId;
        // Request code 2 is only issued by onItemDownloadClick, which sets pendingFile just before
        // asking.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        } else
            hasPermission = false;
        // Any other request code, or an empty or denied result, ends in the permission-denied
        // message.
        if (hasPermission) {
            messageId = R.string.transmission_add_to_download_queue_success;
            DownloadModel downloadModel = new DownloadModel(pendingFile.getFileId(), pendingFile.getFileName());
            // After a grant the download goes straight to TransferManager, not through the
            // presenter as in onItemDownloadClick.
            TransferManager.getInstance().startDownload(downloadModel);
        } else {
            messageId = R.string.error_read_storage_permission_denied;
        }
        showToast(messageId);

    }

    private void launchPositionPage(ArrayList<FileBean> fileList, String action) {
        Intent intent = new Intent(this, File_Position_Activity.class);
        // fileList is an ArrayList so it can be put as a Serializable extra. The callers in this
        // class pass action as "copy" or "move".
        intent.putExtra("fileList", fileList);
        intent.putExtra("action", action);
        startActivity(intent);
    }

    private void showRenameDialog(FileBean fileBean) {
        RenameDialog renameDialog = new RenameDialog(this, fileBean);
        // A confirmed new name is handed to positionPresenter, and onRenameSuccess only redraws
        // the list.
        renameDialog.setListener((file, newName) -> positionPresenter.renameFile(file, newName));
        renameDialog.show();
    }

    private void openMoreInfo(FileBean item) {
        Intent openMoreIntent;
        openMoreIntent = new Intent(this, MoreInfoActivity.class);
        openMoreIntent.putExtra("bean", item);
        this.startActivity(openMoreIntent);
    }

    private void showDeleteDialog(FileBean fileBean) {
        List<FileBean> fileList = new ArrayList();
        fileList.add(fileBean);
        DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(this, fileList);
        // The dialog hands the confirmed items to positionPresenter, and onItemsRemoved later
        // drops them from fileList.
        deleteConfirmDialog.setListener(items -> positionPresenter.deleteItems(items));
        deleteConfirmDialog.show();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showCreateFolderError(String message) {

    }

    @Override
    public void showFiles(List<FileBean> fileList) {
        // The fileList parameter is only the new page and shadows the field. It is appended to the
        // accumulated list.
        this.fileList.addAll(fileList);
        // A page of fewer than 100 counts as the last one and stops load-more, while a full page
        // ends the pending load-more as a success. Example: 230 matches arrive as 100, 100 and 30,
        // and the third page disables load-more. The empty list from an empty keyword also
        // disables it until afterTextChanged turns it back on.
        if (fileList.size() < 100)
            refreshLayout.setEnableLoadMore(false);
        else
            refreshLayout.finishLoadMore(true);

        // The adapter is created on the first results and then reused. The keyword is set again
        // each time because the text may have changed since the last page.
        if (adapter == null) {


            adapter = new FileListAdapter(this, this.fileList);
            adapter.setKeyword(searchInput.getText().toString());
            listView.setAdapter(adapter);
        } else {
            adapter.setKeyword(searchInput.getText().toString());
            adapter.notifyDataSetChanged();
        }
        // Set on every call, so menu, share, long-click and download actions on any row reach this
        // activity.
        adapter.setActionListener(this);
    }

    @Override
    public void onFolderCreated(FileBean fbean) {



    }

    @Override
    public void showEncryptError(String message) {

    }

    @Override
    public void showError(String message) {

        // Search failures arrive here with the presenter's fixed text.
        showToastMessage(message);

    }

    @Override
    public void showRenameError(String error) {

    }

    //移除文件
    @Override
    public void showRemoveError(String removeError) {
        showToastMessage(removeError);
    }

    //剪切文件
    @Override
    public void showMoveError(String moveError) {
        showToastMessage(moveError);
    }

    //复制文件
    @Override
    public void showCopyError(String copyError) {

    }

    @Override
    public void onItemsRemoved(List<FileBean> items) {
        // Removing the items from the shared list and notifying keeps the visible rows in step
        // with the deletion.
        fileList.removeAll(items);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onMoveSuccess(int moveCount, int failCount) {

    }

    @Override
    public void onCopySuccess(int copyCount, int failCount) {

    }

    @Override
    public void onRenameSuccess() {
        // Only redraws the rows; fileList is not reloaded.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onEncryptSuccess(List<FileBean> list, boolean isEncrypted) {

    }

    @Override
    public void onItemShareClick(FileBean item) {

        // Of the dialog's actions, only more info, rename and single-item copy do anything here.
        FileActionDialog fileActionDialog = new FileActionDialog(this, item);
        fileActionDialog.setListener(new FileActionDialog.ActionListener() {
            @Override
            public void onCopy(List<FileBean> data) {

            }

            @Override
            public void onMoreInfo(FileBean fileBean_PCHasInRalleRex) {
                openMoreInfo(fileBean_PCHasInRalleRex);
            }

            @Override
            public void onEncryptBackup(List<FileBean> itemList, boolean isEncrypted) {

            }

            @Override
            public void onRename(FileBean fileBean_PCHasInRalleRex) {

                showRenameDialog(fileBean_PCHasInRalleRex);
            }


            @Override
            public void onCopyItem(FileBean fileBean_PCHasInRalleRex) {
                ArrayList<FileBean> fileList = new ArrayList<>();
                fileList.add(fileBean_PCHasInRalleRex);
                // Copy and move both go through File_Position_Activity with a one-item list and
                // differ only in the action string.
                launchPositionPage(fileList, "copy");
            }
        });
        fileActionDialog.show();

    }

    @Override
    public void onItemLongClick(FileBean item) {
        ArrayList<FileBean> fileList = new ArrayList<>();
        fileList.add(item);
        // A long press starts a move of that one item.
        launchPositionPage(fileList, "move");
    }

    @Override
    public void onItemDownloadClick(FileBean fileBean) {
        // Without storage permission the file is parked in pendingFile and request code 2 is used.
        // onRequestPermissionsResult checks that code before downloading.
        if (!PermissionUtil.hasPermission(this, WRITE_EXTERNAL_STORAGE)) {
            pendingFile = fileBean;
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            List<FileBean> fileList = new ArrayList<>();
            fileList.add(fileBean);
            // With permission, the download goes through positionPresenter as a one-item list.
            positionPresenter.downloadItems(fileList);

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing here, before afterTextChanged, drops the previous keyword's results so new
        // pages are not appended to them.
        fileList.clear();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        // Load-more is turned back on for each new keyword, since a short last page or an empty
        // keyword may have turned it off.
        refreshLayout.setEnableLoadMore(true);
        if (adapter != null) {
            // Redraws the now empty list before the first page of the new search arrives.
            adapter.notifyDataSetChanged();
        }

        offset = 0;
        // Each edit starts a new search from offset 0 with a page of 100. An empty keyword returns
        // an empty list without a request.
        searchPresenter.search(keyword, offset, 100);

    }
}
