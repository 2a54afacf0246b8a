/*
 * Lists the FileBean items of one folder (currentDir) or of one FileCategory in pages of
 * ACTION_DISPLAY_NUM, and routes file operations to two presenters. Loading goes through the
 * FileBrowser loader: pick calls start at index 0, and the onItemsPicked/onItemPicked callbacks
 * replace the list. Open calls start at offset, and the onItemsOpened/onItemOpened callbacks
 * append to it. fileItems is the one list the adapter shows and every callback edits in place.
 * Delete, rename, encrypt, download and folder creation go to the FileOperations presenter and
 * come back through the show/on callbacks. Opening a folder pushes a child FileListFragment that
 * records this one as its parent, and attach and detach tell the FragmentListener which fragment
 * is active.
 */
package com.rallerex.storage.fragment.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.MusicPlayerActivity;
import com.rallerex.storage.activity.file.MoreInfoActivity;
import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.file.adapter.FileListAdapter;
import com.rallerex.storage.fragment.showDynamicFragment.view.adapter.ItemActionListener;
import com.rallerex.storage.showFilePositionActivity.presenter.FileBrowser;
import com.rallerex.storage.showFilePositionActivity.presenter.FileBrowserPresenter;
import com.rallerex.storage.showFilePositionActivity.presenter.FileOperationPresenter;
import com.rallerex.storage.showFilePositionActivity.presenter.FileOperations;
import com.rallerex.storage.showFilePositionActivity.view.FilePositionView;
import com.rallerex.storage.showFilePositionActivity.view.File_Position_Activity;
import com.rallerex.storage.showFilePositionActivity.view.FolderView;
import com.rallerex.storage.showFileSearchActivity.view.File_Search_Activity;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showLocalFile2Upload.LocalFile2UploadActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.showUploadAlumPhotoActivity.LocalAlbumActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.ComponentFactory;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.view.AddMenuPopup;
import com.rallerex.storage.view.DeleteConfirmDialog;
import com.rallerex.storage.view.FileActionDialog;
import com.rallerex.storage.view.FileBottomBarFragment;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.RenameDialog;
import com.rallerex.storage.view.SortPopupWindow;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ItemActionListener, FilePositionView, FolderView, FileBottomBarFragment.FileActionListener {
    /**
     * Page size for every loader call, and also the step that offset grows by each time a page is
     * delivered.
     */
    private static final int ACTION_DISPLAY_NUM = 50;

    /**
     * Null or ALL lists currentDir through openItem/pickItem; any other category is loaded through
     * openFolder/pickFolder.
     */
    private FileCategory fileType;
    /**
     * Start index for the next page. updateData resets it to 0 and then adds 50 on a refresh.
     * Removing or moving items lowers it, and it is clamped at zero.
     */
    private int offset = 0;
    private FileListAdapter adapter;
    private View footerView;
    /**
     * The fragment that pushed this one. onDetach reports it to the listener so it becomes active
     * again; it is null for a fragment that nobody pushed.
     */
    private FileListFragment parentFragment;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView footerText;
    private ImageView addButton;
    private ImageView sortButton;
    private View progressLayout;
    private View searchHeader;

    private AddMenuPopup addPopup;
    private SortPopupWindow sortPopup;

    private FileBrowser loader;
    private LoadingDialog loadingDialog;
    private FragmentListener listener;

    private FileBottomBarFragment bottomBar;
    /**
     * Holds the single item for a menu delete, and the items tapped while in selection mode.
     */
    private List<FileBean> selectedItems = new ArrayList<>();
    /**
     * Folder being listed. Its fileId is turned into a folder path for create folder, upload and
     * album import, so those actions need it to be set.
     */
    private FileBean currentDir;
    /**
     * Backing list shared with the adapter. It is edited in place and followed by
     * notifyDataSetChanged, so its contents must be changed rather than the reference replaced.
     */
    private List<FileBean> fileItems = new ArrayList<>();
    /**
     * Item kept across the storage permission request so onRequestPermissionsResult can still
     * download it.
     */
    private FileBean pendingFile;

    private  FileOperations presenter;

    /**
     * Runs after the delete confirmation. It shows the loading dialog, which onItemsRemoved
     * dismisses, and leaves selection mode without waiting for the result.
     */
    private DeleteConfirmDialog.DeleteListener folderSelectListener = new DeleteConfirmDialog.DeleteListener() {
        @Override
        public void onConfirm(List<FileBean> list) {
            loadingDialog.show();
            presenter.deleteItems(list);
            setSelectionMode(false);
            if (listener != null) {
                listener.onSelectionModeChanged(false);
            }
        }
    };

    @Override
    public void showError(String message) {
        // finishRefresh(false) ends the pull-to-refresh as failed. The footer is then recounted
        // from whatever items are still listed.
        refreshLayout.finishRefresh(false);
        progressLayout.setVisibility(View.GONE);
        showToastMessage(message);
        updateFooter();
    }

    public boolean isSelectionMode() {
        return adapter != null && adapter.isSelectMode();
    }

    /**
     * The list is sent as a Serializable extra, so callers pass an ArrayList. The picker's answer
     * comes back in onActivityResult under the same request code, 0xFFA.
     */
    private void openFilePosition(List<FileBean> list, String action) {
        Intent intent = new Intent(getActivity(), File_Position_Activity.class);
        intent.putExtra("fileList", (Serializable) list);
        intent.putExtra("action", action);
        startActivityForResult(intent, 0xFFA);
    }

    @Override
    public void showRenameError(String message) {
        // Posted with runOnUiThread, so the toast is shown on the main thread whichever thread
        // calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMessage(message);
            }
        });
    }

    /**
     * Does nothing before the first page has created the adapter. Each call builds a new bottom
     * bar with this fragment as its action listener; true adds it to bottom_bar_container and
     * false removes it.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        if (adapter == null) {
            return;
        }
        adapter.setSelectMode(isSelectionMode);
        bottomBar = new FileBottomBarFragment(getFragmentManager());
        bottomBar.setActionListener(this);
        if (isSelectionMode) {
            bottomBar.addToContainer(R.id.bottom_bar_container);
            return;
        }
        bottomBar.removeFromContainer();
    }

    @Override
    public void onItemsPicked(List<FileBean> itemBeans) {
        // Picked results replace the list, while opened results (below) append to it.
        updateData(false, itemBeans);
    }

    @Override
    public void onItemsOpened(List<FileBean> itemBeans) {
        updateData(true, itemBeans);
    }

    /**
     * Example for a refresh returning 50 items: the list is cleared and refilled, offset goes 0
     * then 50, and load-more stays on. A later load-more returning 12 items appends them and moves
     * offset from 50 to 100. An empty page turns load-more off.
     */
    private void updateData(boolean isLoadMore, List<FileBean> fileBeans) {
        LogUtil.debug("updateData了");
        progressLayout.setVisibility(View.GONE);
        // Load-more stays enabled while pages keep arriving non-empty; only an empty page switches
        // it off.
        refreshLayout.setEnableLoadMore(fileBeans.size() != 0);
        if (isLoadMore) {
            refreshLayout.finishLoadMore();
            fileItems.addAll(fileBeans);
        } else {
            refreshLayout.finishRefresh();
            fileItems.clear();
            fileItems.addAll(fileBeans);
            offset = 0;
        }
        offset += ACTION_DISPLAY_NUM;
        // The first delivered page creates the adapter over fileItems. Later pages only notify it,
        // because the adapter already holds the same list.
        if (adapter == null) {
            adapter = new FileListAdapter(getActivity(), fileItems);
            adapter.setActionListener(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateMainActivityState();
        // The footer is recounted here only when the page came back empty.
        if (fileBeans.size() != 0) {
            return;
        }
        updateFooter();
    }

    @Override
    public void onEncryptSuccess(List<FileBean> changed, boolean skipUpload) {
        // Each changed item is found in fileItems by indexOf, so the displayed instance is the one
        // updated. skipUpload clears needBackup and sets backupStatus to 0; otherwise needBackup
        // is set.
        for (FileBean file : changed) {
            if (skipUpload) {
                fileItems.get(fileItems.indexOf(file)).setNeedBackup(false);
                fileItems.get(fileItems.indexOf(file)).setBackupStatus(0);

            } else {
                fileItems.get(fileItems.indexOf(file)).setNeedBackup(true);
            }
        }
        adapter.notifyDataSetChanged();
        updateFooter();

    }

    @Override
    public void onItemMenuClick(final FileBean file) {
        // Replaces any current selection with this one file so the delete path gets a
        // single-element list.
        selectedItems.clear();
        selectedItems.add(file);
        deleteFiles(selectedItems);
    }

    private void deleteFiles(List<FileBean> list) {
        if (getActivity() != null) {
            DeleteConfirmDialog dialog = new DeleteConfirmDialog(getActivity(), list);
            dialog.setListener(folderSelectListener);
            dialog.show();
        }
    }
    /**
     * Handles choices from FileActionDialog: copy goes to the position picker, encrypt to the
     * presenter, rename to a dialog and more info to MoreInfoActivity.
     */
    private FileActionDialog.ActionListener itemActionListener = new FileActionDialog.ActionListener() {
        @Override
        public void onMoreInfo(FileBean file) {
            openMoreInfo(file);
        }

        @Override
        public void onCopy(List<FileBean> list) {
            // The cast needs the dialog to hand over an ArrayList, which is also what lets it
            // travel as a Serializable extra.
            openFilePosition((ArrayList<FileBean>) list, "copy");
        }

        @Override
        public void onEncryptBackup(List<FileBean> list, boolean isSkippedUpload) {
            presenter.encryptItems(list, isSkippedUpload);
        }

        @Override
        public void onRename(FileBean file) {
            showRenameDialog(file);
        }

        @Override
        public void onCopyItem(FileBean file) {
            ArrayList<FileBean> list = new ArrayList<>();
            list.add(file);
            openFilePosition(list, "copy");
        }
    };

    /**
     * Passes the FileBean as the "bean" extra. It is skipped while the fragment has no context.
     */
    private void openMoreInfo(FileBean file) {
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), MoreInfoActivity.class);
            intent.putExtra("bean", file);
            startActivity(intent);
        }
    }

    /**
     * The new name goes straight to presenter.renameFile; this fragment only updates the list once
     * onRenameSuccess or showRenameError is called.
     */
    private void showRenameDialog(FileBean file) {
        if (getActivity() != null) {
            RenameDialog dialog = new RenameDialog(getActivity(), file);
            dialog.setListener(new RenameDialog.RenameListener() {
                @Override
                public void onRename(FileBean file, String newName) {
                    presenter.renameFile(file, newName);
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the local file picker with the folder path of currentDir as the "path" extra.
     */
    private void uploadLocalFile() {
        Intent intent = new Intent(getContext(), LocalFile2UploadActivity.class);
        intent.putExtra("path", FileUtil.getFolderPath(getContext(), currentDir.getFileId()));
        startActivity(intent);
    }

    /**
     * The footer is added at most once, and only after the list has items. Type 1 items count into
     * folderCount, shown with file_footer_folder_count; all other types count into fileCount,
     * shown with file_count. For 3 type-1 items and 5 others both strings are joined with " , ".
     */
    private void updateFooter() {
        // Inflates the footer once, and only after there are items. It stays attached afterwards
        // unless applyFileType removes it.
        if (fileItems.size() > 0 && this.listView.getFooterViewsCount() < 1) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.file_foot, null, false);
            footerText = footerView.findViewById(R.id.tv_foot);
            this.listView.addFooterView(footerView);
            listView.setFooterDividersEnabled(false);
        }
        // footerText stays null until the footer is first inflated, so an empty list that has
        // never had items shows no count at all.
        if (footerText != null) {
            int fileCount = 0;
            int folderCount = 0;
            for (int i = 0; i < fileItems.size(); i++) {
                if (fileItems.get(i).getFileType() == 1) {
                    folderCount++;
                } else {
                    fileCount++;
                }
            }
            // Both counts are zero only after a footer was created and the list was later emptied;
            // that case prints file_count with 0.
            if (fileCount == 0 && folderCount == 0) {
                footerText.setText(String.format(getString(R.string.file_count), fileCount));
            } else if (fileCount == 0) {
                footerText.setText(String.format(getString(R.string.file_footer_folder_count), folderCount));
            } else if (folderCount == 0) {
                footerText.setText(String.format(getString(R.string.file_count), fileCount));
            } else {
                footerText.setText(String.format(getString(R.string.file_footer_folder_count), folderCount) + " , " + String.format(getString(R.string.file_count), fileCount));
            }
        }
    }

    private void showSortPopup() {
        // A second tap while the popup is showing closes it. A new popup opens with the loader's
        // current sort marked.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
            return;
        }
        sortPopup = new SortPopupWindow(getActivity(), loader.getSort());
        sortPopup.showAsDropDown(searchHeader);
        sortPopup.setListener(new SortPopupWindow.SortListener() {
            @Override
            public void onSortSelected(FileSort sort) {
                // A new sort goes to the loader, which reports back through onSortChanged.
                loader.setSort(sort);
            }
        });
    }

    private void showAddPopup() {
        // Same toggle as the sort popup: a tap while the popup is showing only dismisses it.
        if (addPopup != null && addPopup.isShowing()) {
            addPopup.dismiss();
            return;
        }
        addPopup = new AddMenuPopup(getActivity());
        addPopup.showAsDropDown(searchHeader);
        addPopup.setListener(new AddMenuPopup.AddMenuListener() {
            @Override
            public void onAlbumClick() {
                openLocalAlbum();
            }

            @Override
            public void onCreateFolderClick() {
                showCreateFolderDialog();
            }

            @Override
            public void onUploadClick() {
                uploadLocalFile();
            }
        });
    }

    /**
     * Hands the current folder's path to the album importer so the photos it uploads go to this
     * folder.
     */
    private void openLocalAlbum() {
        Intent intent = new Intent(getContext(), LocalAlbumActivity.class);
        intent.putExtra("path", FileUtil.getFolderPath(getContext(), getCurrentDir().getFileId()));
        startActivity(intent);
    }

    @Override
    public void showRemoveError(String message) {
        showToastMessage(message);
    }


    @Override
    public void onFolderCreated(FileBean file) {
        // The new folder is inserted at the top of this list. A child fragment for it is then
        // pushed into this fragment's container on the back stack, so the user lands inside it and
        // back returns here.
        fileItems.add(0, file);
        adapter.notifyDataSetChanged();
        updateMainActivityState();
        if (getFragmentManager() != null) {
            FileListFragment fileListFragment = new FileListFragment();
            fileListFragment.setCurrentDir(file);
            fileListFragment.setParentFragment(this);
            fileListFragment.setCallback(listener);
            getFragmentManager().beginTransaction().add(this.getId(), fileListFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void showMoveError(String message) {
    }

    @Override
    public void showCopyError(String message) {
        showToastMessage(message);
    }

    @Override
    public void showCreateFolderError(String message) {
    }

    @Override
    public boolean isAttached() {
        // Reports isAdded(), which is whether the fragment is currently attached to an activity.
        return isAdded();
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void showEncryptError(String message) {
        Log.d("debug", "showEncryptFailed: " + message);
    }

    @Override
    public void onRenameSuccess() {
        adapter.notifyDataSetChanged();
        updateMainActivityState();

    }

    /**
     * Runs on the main thread: it dismisses the loading dialog, shows a toast, and leaves
     * selection mode both locally and through the listener. It is skipped when the fragment is
     * detached.
     */
    @Override
    public void onDownloadEnd() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    Toast.makeText(getActivity(), "已添加到下载列表", Toast.LENGTH_SHORT).show();
                    setSelectionMode(false);
                    if (listener != null) {
                        listener.onSelectionModeChanged(false);
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadStart() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismisses the dialog on the main thread; nothing happens if the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * The input is pre-filled with the default name and fully selected, so typing replaces it.
     */
    public void showCreateFolderDialog() {
        final EditText input = new EditText(getContext());
        input.setMaxLines(1);
        input.setText(R.string.file_create_folder);
        input.setSelection(0, input.getText().toString().length());
        new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setTitle(R.string.file_create_folder)
                .setView(input)
                .setNegativeButton(R.string.global_cancel, null)
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String path = FileUtil.getFolderPath(getContext(), getCurrentDir().getFileId());
                        // Stops a root path from giving a double slash. A root "/" with the name
                        // "Docs" yields "/Docs", and "/a" yields "/a/Docs".
                        if (path.equals("/")) {
                            path = "";
                        }

                        // An empty name shows a toast and creates nothing. The dialog still
                        // closes, because AlertDialog buttons dismiss it by default.
                        if (input.getText().toString().length() < 1) {
                            showToast(R.string.picture_album_name_is_empty);
                            return;
                        }
                        presenter.createFolder(path + "/" + input.getText().toString());
                    }
                }).show();
    }

    public FileBean getCurrentDir() {
        return currentDir;
    }

    public void setCurrentDir(FileBean currentDir) {
        this.currentDir = currentDir;
    }

    /**
     * Clears the adapter's marks and the bottom bar created by the last setSelectionMode call.
     * Only the bottom bar step is timed and logged.
     */
    public void unselectAll() {
        long ms = 0;
        if (adapter != null) {
            adapter.deselectAll();
            long start = System.currentTimeMillis();
            bottomBar.clearSelection();
            long end = System.currentTimeMillis();
            ms = end - start;
        }
        String msg = "unSelectAllItem耗时: " + ms;
        Log.d("", msg);
    }

    /**
     * Marks every row in the adapter and hands the whole of fileItems to the bottom bar;
     * selectedItems is left unchanged.
     */
    public void selectAll() {
        long ms = 0;
        if (adapter != null) {
            adapter.selectAll();
            long start = System.currentTimeMillis();
            bottomBar.addFiles(fileItems);
            long end = System.currentTimeMillis();
            ms = end - start;
        }
        String msg = "selectAllItem耗时: " + ms;
        Log.d("", msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the position picker's OK result. Copy leaves the list as it is, while move
        // drops the moved items from it.
        if (requestCode == 0xFFA && resultCode == Activity.RESULT_OK) {
            try {
                if (data != null && data.getSerializableExtra("list") != null && data.getStringExtra("actionName") != null) {
                    ArrayList<FileBean> list = (ArrayList<FileBean>) data.getSerializableExtra("list");
                    if (data.getStringExtra("actionName").equals("move")) {
                        int sizeBefore = fileItems.size();
                        fileItems.removeAll(list);
                        // offset shrinks by the number of items actually removed. For example,
                        // with offset 100 and 3 of the returned items present, it becomes 97.
                        offset = Math.max(offset - (sizeBefore - fileItems.size()), 0);
                    }
                }
                // Runs for both move and copy: it collapses any expanded row, recounts the footer
                // and tells MainActivity that selecting has ended. Any exception in this block is
                // only printed.
                this.adapter.collapseExpanded();
                updateFooter();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setFileFragmentSelecting(false);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil.debug("11111");
        super.onDestroyView();
    }

    /**
     * Announces this fragment as the active one. This only works if setCallback ran before the
     * fragment was attached, as the push sites do.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null) {
            listener.onFragmentLoaded(this);
        }
    }

    /**
     * Hands the active role back to the fragment that pushed this one.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.onFragmentLoaded(parentFragment);
        }
    }

    /**
     * A long press opens the picker to move that one item.
     */
    @Override
    public void onItemLongClick(FileBean item) {
        List<FileBean> itemBeans = new ArrayList<>();
        itemBeans.add(item);
        openFilePosition(itemBeans, "move");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_list, container, false);
    }

    /**
     * Finds the views, wires refresh and load-more, adds the search header and creates both
     * presenters before the first load. adapter is usually still null here, and updateData sets it
     * later.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = DialogFactory.createCustomDialog(getContext());
        progressLayout = view.findViewById(R.id.layout_progress);
        refreshLayout = view.findViewById(R.id.xrefreshview);
        listView = view.findViewById(R.id.lv);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
        // The search header is row 0 of the list. Both the header itself and its rl_serach child
        // open the search screen.
        searchHeader = LayoutInflater.from(getActivity()).inflate(R.layout.file_listview_head_search, null);
        searchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySafely(getContext(), File_Search_Activity.class);
            }
        });
        listView.addHeaderView(searchHeader);
        addButton = searchHeader.findViewById(R.id.iv_add);
        sortButton = searchHeader.findViewById(R.id.iv_sort);
        addButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchHeader.findViewById(R.id.rl_serach).setOnClickListener(v ->
                startActivitySafely(getContext(), File_Search_Activity.class)
        );
        // Both presenters are built from the application-level component and report back to this
        // fragment.
        loader = new FileBrowserPresenter(ComponentFactory.getComponent(getActivity().getApplicationContext()), this);
        presenter = new FileOperationPresenter(this, ComponentFactory.getComponent(getActivity().getApplicationContext()), getContext());
        // The first load uses the current offset, which starts at 0 but keeps its value if the
        // same instance rebuilds its view.
        if (this.fileType == null || this.fileType == FileCategory.ALL) {
            loader.openItem(currentDir, offset, ACTION_DISPLAY_NUM);
            return;
        }
        loader.openFolder(this.fileType, offset, ACTION_DISPLAY_NUM);
    }

    public void setFileType(FileCategory fileType) {
        this.fileType = fileType;
    }

    public void setCallback(FragmentListener listener) {
        this.listener = listener;
    }

    public void setParentFragment(FileListFragment fileListFragment) {
        parentFragment = fileListFragment;
    }


    /**
     * Dispatches bottom bar actions for the selected items: download, delete after confirmation,
     * the more-actions dialog, or the move picker. Any other action type is ignored.
     */
    @Override
    public void onFileAction(FileBottomBarFragment.FileActionType actionType, List<FileBean> list) {
        switch (actionType) {
            case ACTION_TYPE_DOWNLOAD:
                presenter.downloadItems(list);
                break;
            case ACTION_TYPE_DELETE:
                deleteFiles(list);
                break;
            case ACTION_TYPE_MORE: {
                FileActionDialog dialog = new FileActionDialog(getActivity(), list);
                dialog.setListener(itemActionListener);
                dialog.show();
                break;
            }
            case ACTION_TYPE_MOVE:
                openFilePosition(list, "move");
                break;
        }
    }

    /**
     * Tells MainActivity whether there is anything to edit, which is true when the list is
     * non-empty. It does nothing under other host activities, and exceptions are only printed.
     */
    public void updateMainActivityState() {
        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setFileFragmentEditing(fileItems.size() > 0);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onMoveSuccess(int srcIdPath, int targetIdPath) {

    }

    @Override
    public void onCopySuccess(int srcIdPath, int targetIdPath) {

    }

    @Override
    public void onItemsRemoved(List<FileBean> list) {
        // Lowers offset by the number of removed items, clamped at 0. For example, 3 deletions at
        // offset 50 give 47, so the next page starts three positions earlier.
        offset = Math.max(offset - list.size(), 0);
        fileItems.removeAll(list);
        adapter.notifyDataSetChanged();
        updateMainActivityState();
        updateFooter();
        // Closes the dialog that the delete confirmation opened.
        loadingDialog.dismiss();
    }

    @Override
    public void onItemShareClick(FileBean item) {
        // Remembers the item and opens the action dialog for that single file.
        pendingFile = item;
        FileActionDialog dialog = new FileActionDialog(getActivity(), item);
        dialog.setListener(itemActionListener);
        dialog.show();
    }

    /**
     * Uses the same branch as refreshData, but requests the page at the current offset through the
     * open calls.
     */
    public void loadNextPage() {
        if (this.fileType == null || this.fileType == FileCategory.ALL) {
            loader.openItem(this.currentDir, this.offset, ACTION_DISPLAY_NUM);
            return;
        }
        loader.openFolder(this.fileType, this.offset, ACTION_DISPLAY_NUM);
    }

    @Override
    public void onItemOpened(FileBean item, List<FileBean> itemBeans) {
        // The item argument is unused; the page is appended.
        updateData(true, itemBeans);
    }

    @Override
    public void onItemPicked(FileBean item, List<FileBean> itemBeans) {
        // Replaces the list like a refresh, then turns load-more off whatever the page size, so a
        // list delivered this way is not paged further.
        updateData(false, itemBeans);
        refreshLayout.setEnableLoadMore(false);
        updateFooter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the search header
        int actualPosition = position - 1;
        // Excludes the header, and the footer, whose row gives actualPosition equal to
        // fileItems.size().
        if (actualPosition >= 0 && actualPosition < fileItems.size()) {
            FileBean bean = (FileBean) adapter.getItem(actualPosition);
            LogUtil.debug(ApiUrls.getDownloadFileUrl(getContext(), bean.getFileId()));
            // In selection mode a tap flips the row's flag and keeps selectedItems and the bottom
            // bar in step with it.
            if (adapter.isSelectMode()) {
                bean.setFlag(!bean.isFlag());
                adapter.notifyDataSetChanged();
                updateMainActivityState();
                if (bean.isFlag()) {
                    selectedItems.add(bean);
                    bottomBar.addFile(bean);
                    return;
                }
                selectedItems.remove(bean);
                bottomBar.removeFile(bean);
            } else if (bean.getFileType() == 1) {
                if (getFragmentManager() != null) {
                    FileListFragment fileListFragment = new FileListFragment();
                    fileListFragment.setCurrentDir(bean);
                    fileListFragment.setParentFragment(this);
                    fileListFragment.setCallback(listener);
                    getFragmentManager().beginTransaction().add(this.getId(), fileListFragment).addToBackStack(null).commit();
                }
            } else if (bean.getFileType() == 2 || bean.getFileType() == 3) {
                if (getActivity() != null) {
                    // Collects every type 2 or 3 item and finds the tapped one by fileId. For
                    // [folder, A, doc, B], tapping B gives imageList [A, B] and pos 1.
                    List<FileBean> imageList = new ArrayList<>();
                    int pos = 0;
                    for (int i = 0; i < fileItems.size(); i++) {
                        if (fileItems.get(i).getFileType() == 2 || fileItems.get(i).getFileType() == 3) {
                            imageList.add(fileItems.get(i));
                            if (fileItems.get(i).getFileId() == bean.getFileId()) {
                                pos = imageList.size() - 1;
                            }
                        }
                    }
                    Intent intent = new Intent(getContext(), ImagePagerActivity.class);
                    // The image list is passed through MemoryStore under "TAG_IMAGE_PAGER" rather
                    // than in the intent; only the index travels as an extra.
                    MemoryStore.getInstance().put("TAG_IMAGE_PAGER", imageList);
                    intent.putExtra("image_index", pos);
                    getActivity().startActivity(intent);
                    // Passing 0 for both animations switches off the activity transition.
                    getActivity().overridePendingTransition(0, 0);
                }
            } else if (!FileUtil.isAudioFile(bean.getFileName())) {
                FileUtil.openFile(getContext(), bean);
            } else if (getContext() != null) {
                // Copies the whole list, non-audio entries included, and the index is the tapped
                // file's position within that full list.
                List<FileBean> beans = new ArrayList<>();
                for (int i = 0; i < fileItems.size(); i++) {
                    beans.add(fileItems.get(i));
                }
                Intent intent = new Intent();
                intent.putExtra("index", beans.indexOf(bean));
                intent.setClass(getContext(), MusicPlayerActivity.class);
                intent.putExtra("list", (Serializable) beans);
                startActivity(intent);
            }
        }
    }

    /**
     * Request code 2 comes from onItemDownloadClick.
     * On a grant, pendingFile is downloaded; every other outcome shows the denial toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            List<FileBean> fileList = new ArrayList<>();
            fileList.add(pendingFile);
            presenter.downloadItems(fileList);
            return;
        }
        showToast(R.string.error_read_storage_permission_denied);
    }

    @Override
    public void onItemDownloadClick(FileBean item) {
        // With the storage permission already granted, the download starts at once. Otherwise the
        // item is kept and the permission is requested with code 2.
        if (PermissionUtil.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            List<FileBean> itemBeans = new ArrayList<>();
            itemBeans.add(item);
            presenter.downloadItems(itemBeans);
            return;
        }
        pendingFile = item;
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * ALL is stored as null. The add button is shown only for the all-files view.
     */
    public void applyFileType(FileCategory fileType) {
        this.fileType = fileType;
        if (fileType == FileCategory.ALL) {
            this.fileType = null;
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        refreshData();
        // Drops the footer so that the next updateFooter call inflates and attaches a new one.
        listView.removeFooterView(footerView);
    }

    /**
     * Always requests from index 0 through the pick calls, whose results replace the list.
     */
    public void refreshData() {
        if (this.fileType == null || this.fileType == FileCategory.ALL) {
            loader.pickItem(this.currentDir, 0, ACTION_DISPLAY_NUM);
            return;
        }
        loader.pickFolder(this.fileType, 0, ACTION_DISPLAY_NUM);
    }

    @Override
    public void onSortChanged() {
        refreshData();
        // The progress layout stays visible until updateData or showError hides it.
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the add and sort buttons are registered with this listener.
     */
    public void onClick(View v) {
        if (v == addButton) {
            showAddPopup();
        } else if (v == sortButton) {
            showSortPopup();
        }
    }

    /**
     * onFragmentLoaded receives the fragment that becomes active, or its parent on detach.
     */
    public interface FragmentListener<T extends Fragment> {
        void onFragmentLoaded(T fragment);

        void onSelectionModeChanged(boolean selectionMode);
    }
}
