/*
 * Shows the photo timeline as a grid grouped under date headers, loads it in pages through a
 * PhotoPresenter, and lets the user select photos to delete, share or add to an album. The
 * presenter answers through the PhotoResultView callbacks, which move to the UI thread and merge
 * each page into the items list and date map that the PhotoTimelineAdapter reads from. Selection
 * is held both in selectedItems and in each FileBean's flag, and every change is reported through
 * notifySelectionChanged to the bottom bar and the SelectionCallback. Pull-to-refresh starts a
 * GlobalUpdater sync, and onUpdateFinished then reloads from offset 0; onCreateView has to run
 * first, since the callbacks use the views and presenter it creates.
 */
package com.rallerex.storage.fragment.gallery.page.photos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.ShareActivity;
import com.rallerex.storage.bean.T_FileBeanHeaderWrapper;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.fragment.photos.presenter.PhotoActionCallback;
import com.rallerex.storage.fragment.photos.presenter.PhotoPresenter;
import com.rallerex.storage.fragment.photos.view.PhotoResultView;
import com.rallerex.storage.fragment.photos.view.adapter.PhotoTimelineAdapter;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2OthreAlbumActivity;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.PhotoBottomBarFragment;
import com.rallerex.storage.view.stickygridheaders.StickyGridHeadersGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener, GlobalUpdater.UpdateCallback, PhotoResultView, PhotoBottomBarFragment.PhotoActionListener,
        StickyGridHeadersGridView.OnHeaderClickListener, View.OnClickListener {

    private View progressView;
    private LoadingDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;

    private StickyGridHeadersGridView gridView;
    private Activity activity;

    private PhotoTimelineAdapter adapter;
    private PhotoBottomBarFragment bottomBar;
    /**
     * editing is applied to the adapter when the first page creates it; selectable decides whether
     * edit mode adds the bottom bar and sends it selection counts.
     */
    private boolean editing, selectable;
    private Dialog deleteDialog;
    private TextView deleteButton;
    private SelectionCallback callback;
    /**
     * Created with the fragment, so onPhotosDeleted posts its view work to the thread the fragment
     * was built on.
     */
    private Handler handler = new Handler();
    /**
     * The adapter holds this same list, so it is cleared and filled in place, never replaced.
     */
    private List<T_FileBeanHeaderWrapper> items = new ArrayList<>();
    /**
     * Maps date header text to the photos under it; onHeaderClick looks up the header's displayed
     * time text, so keys are expected to equal that text.
     */
    private Map<String, List<T_FileBeanHeaderWrapper>> itemsByDate = new HashMap<>();
    /**
     * Kept in step with each FileBean's flag by the click handlers; add, remove, contains and
     * retainAll rely on FileBean equality.
     */
    private Set<FileBean> selectedItems = new HashSet<>();
    /**
     * Paging position: starts at 0 and grows by pageSize each time a page is merged.
     */
    private int offset = 0;
    /**
     * The first page asks for 200 photos, and loadMore raises later pages to 1000.
     */
    private int pageSize = 200;
    private PhotoActionCallback presenter;

    // Toggles the selection of every photo under the clicked date header
    @Override
    public void onHeaderClick(AdapterView<?> parent, View v, long position) {
        // Works only in select mode. The header's own label picks the direction: if it reads the
        // select-all text, every photo under that date is selected, otherwise every one is
        // deselected.
        if (adapter.isSelectMode()) {
            TextView tvTime = v.findViewById(R.id.tv_time);
            TextView tvSelect = v.findViewById(R.id.tv_select);
            String s = tvSelect.getText().toString();
            boolean selected = s.equals(getString(R.string.global_select_all));
            List<T_FileBeanHeaderWrapper> wrappers = itemsByDate.get(tvTime.getText().toString());
            for (T_FileBeanHeaderWrapper wrapper : wrappers) {
                FileBean item = wrapper.getReal();
                item.setFlag(selected);
                if (selected) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
            }
            adapter.notifyDataSetChanged();
            notifySelectionChanged(selectedItems.size());
        }
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * 一个函数实现回调
     */
    @Override
    public void onPhotoAction(PhotoBottomBarFragment.PhotoActionType type) {
        // Each helper first checks that at least one photo is selected and shows an error toast
        // when none is.
        switch (type) {
            case DELETE:
                showDeleteDialog();
                break;
            case SHARE:
                shareSelected();
                break;
            case ADD_TO:
                addToAlbum();
                break;
        }
    }

    @Override
    public void onPhotosDeleted(final List<FileBean> files) {
        // The list and the view work are posted to the handler created with the fragment, so
        // the grid's list changes on that handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the flat list is pruned here; itemsByDate keeps its entries. removeAll
                // matches through the wrappers' equals against the FileBean objects passed in.
                items.removeAll(files);
                adapter.notifyDataSetChanged();
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }

                // Ends any refresh and closes the loading dialog that onClick opened when deletion
                // began.
                refreshLayout.finishRefresh();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Deleting ends edit mode through the parent, so this fragment must sit inside a
                // photo.PhotoFragment or the cast throws.
                com.rallerex.storage.fragment.photo.PhotoFragment fragment = (com.rallerex.storage.fragment.photo.PhotoFragment) getParentFragment();
                fragment.exitEditMode();
            }
        });
    }

    @Override
    public void onPhotosLoaded(List<T_FileBeanHeaderWrapper> items,
                               Map<String, List<T_FileBeanHeaderWrapper>> itemsByDate) {
        // This page is appended to what is already loaded.
        loadItems(true, items, itemsByDate);

    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void onPhotosRefreshed(List<T_FileBeanHeaderWrapper> items,
                                  Map<String, List<T_FileBeanHeaderWrapper>> itemsByDate) {

        // A refreshed result replaces everything loaded so far and resets paging.
        loadItems(false, items, itemsByDate);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // A mode change in either direction drops the current selection, but only once the adapter
        // exists.
        if (adapter != null) {
            adapter.setSelectMode(editing);
            selectedItems.clear();
        }
        if (editing) {
            // A new bottom bar is created on each entry into edit mode when the fragment is
            // selectable, and it is removed on exit.
            if (selectable) {
                bottomBar = new PhotoBottomBarFragment(getActivity().getSupportFragmentManager());
                bottomBar.addToContainer(R.id.bottom_bar_container);
                bottomBar.setListener(this);
            }
        } else {
            if (bottomBar != null) {
                bottomBar.removeFromContainer();
            }
        }
        // Resets the bar and the callback to the new selection count.
        notifySelectionChanged(selectedItems.size());
    }

    public void clearSelection() {
        // Does nothing before the first page has created the adapter.
        if (adapter != null) {
            adapter.deselectAll();
            selectedItems.clear();
            notifySelectionChanged(selectedItems.size());
        }
    }

    @Override
    public void onError(final String message) {
        // Runs on the UI thread because it touches views; a null message ends the refresh and
        // closes the dialog without showing a toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
                loadingDialog.dismiss();
                if (message != null) {
                    showToastMessage(message);
                }
            }
        });
    }

    public void selectAll() {
        if (adapter != null) {
            // Only photos already loaded are added to the set.
            adapter.selectAll();
            for (T_FileBeanHeaderWrapper wrapper : items) {
                selectedItems.add(wrapper.getReal());
            }
        }

        // Runs even with no adapter yet, reporting the unchanged selection.
        notifySelectionChanged(selectedItems.size());
    }

    public void initDeleteDialog() {
        // Bottom action sheet: the delete text is wired to this fragment's onClick, which performs
        // the deletion, and cancel only dismisses the sheet.
        deleteDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.photo_delete_dialog, null);
        deleteButton = contentView.findViewById(R.id.tv_delete);
        TextView cancelButton = contentView.findViewById(R.id.tv_cancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(v -> deleteDialog.dismiss());
        deleteDialog.setContentView(contentView);
        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity, this lifts the sheet 20 pixels above the bottom edge.
        lp.y = 20;
        dialogWindow.setAttributes(lp);

    }

    @Override
    public void onUpdateFinished(int fileCount) {
        // After a GlobalUpdater sync finishes, paging restarts at the first 200-photo page.
        offset = 0;
        pageSize = 200;
        presenter.loadPhotos(offset, pageSize);

    }

    public void requestRefresh() {
        // Only starts a sync; the reload happens in onUpdateFinished, because this fragment is
        // registered as a GlobalUpdater listener.
        GlobalUpdater.getInstance().startSilentUpdate(false);

    }

    public void loadMore() {
        // 1000个
        if (offset != 0) {
            // Example: after the first page, offset is 200, so this requests reloadPhotos(200,
            // 1000), and an appended page then moves offset to 1200. While offset is still 0, the
            // 200 size is kept.
            pageSize = 1000;
        }
        presenter.reloadPhotos(offset, pageSize);
    }

    @Override
    public void onUpdateFailed(final String reason) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the image pager started from onItemClick, whose result code 9 triggers a
        // refresh; request 1 is add-to-album.
        if (requestCode == 0 && resultCode == 9) {
            refreshLayout.autoRefresh();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            showToastMessage("已添加到相册");
        }
        if (getParentFragment() != null) { // 转发Parent的结果
            getParentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the runOnUiThread calls in onError and loadItems.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // Reached from the delete sheet's delete text. The loading dialog opened here
                // stays up until onPhotosDeleted or onError closes it, and file ids are sent as
                // strings.
                if (selectedItems.size() < 1) {
                    showToast(R.string.error_must_select_item);
                    return;
                }
                loadingDialog.show();
                deleteDialog.dismiss();
                Set<String> fids = new HashSet<>();
                for (FileBean b : selectedItems) {
                    fids.add(b.getFileId() + "");
                }
                presenter.deleteFiles(fids);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so sync results reach onUpdateFinished for the
        // fragment's whole life.
        GlobalUpdater.getInstance().addListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_pic, container, false);
        loadingDialog=DialogFactory.createCustomDialog(getContext());
        refreshLayout = view.findViewById(R.id.xrefreshview);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestRefresh();
                // Ends the pull animation after 2000 ms whatever the sync does; the reloaded
                // photos arrive later through onUpdateFinished.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        refreshLayout.setEnableAutoLoadMore(true);
        progressView = view.findViewById(R.id.pb);
        progressView.setVisibility(View.VISIBLE);
        gridView = view.findViewById(R.id.gv);
        initDeleteDialog();
        presenter = new PhotoPresenter(getContext(), this);
        // Each time the view is created, the adapter, collections and paging are reset, so the
        // first loadItems builds a new adapter for the new grid from the first 200 photos.
        adapter = null;
        items.clear();
        itemsByDate.clear();
        offset = 0;
        pageSize = 200;
        presenter.reloadPhotos(offset, pageSize);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalUpdater.getInstance().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // In select mode, a tap toggles the photo's flag and mirrors the change into
        // selectedItems.
        if (adapter.isSelectMode()) {
            FileBean item = items.get(position).getReal();
            item.setFlag(!item.isFlag());
            if (item.isFlag()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            notifySelectionChanged(selectedItems.size());
        } else {
            // Otherwise, the whole loaded list goes to the image pager through MemoryStore rather
            // than the intent, with the tapped position as the start index.
            List<FileBean> allItems = new ArrayList<>();
            for (T_FileBeanHeaderWrapper wrapper : items) {
                allItems.add(wrapper.getReal());
            }
            Intent intent = new Intent(getContext(), ImagePagerActivity.class);
            MemoryStore.getInstance().put("TAG_IMAGE_PAGER", allItems);
            intent.putExtra("image_index", position);
            startActivityForResult(intent, 0);
            // Passing 0 for both animations turns off the transition.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    private void loadItems(final boolean append,
                           final List<T_FileBeanHeaderWrapper> items,
                           final Map<String, List<T_FileBeanHeaderWrapper>> itemsByDate) {
        // Runs on the UI thread because it changes the list the adapter reads and touches views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A refresh, where append is false, clears both collections and resets paging
                // before the merge.
                if (!append) {
                    PhotoFragment.this.items.clear();
                    PhotoFragment.this.itemsByDate.clear();
                    PhotoFragment.this.refreshLayout.finishRefresh(true);
                    offset = 0;
                    pageSize = 200;
                } else {
                    PhotoFragment.this.refreshLayout.finishLoadMore(true);
                }
                PhotoFragment.this.items.addAll(items);
                // A date that already has photos gets the new ones appended to its list, so a day
                // split across two pages shows as one group.
                for (String t : itemsByDate.keySet()) {
                    if (PhotoFragment.this.itemsByDate.containsKey(t)) {
                        PhotoFragment.this.itemsByDate.get(t).addAll(itemsByDate.get(t));
                    } else {
                        PhotoFragment.this.itemsByDate.put(t, itemsByDate.get(t));
                    }
                }
                // Grows by the requested size, not by the number of photos returned.
                offset += pageSize;
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // The first page wraps this fragment's own collections in the adapter; later pages
                // only need a notify, after syncSelection re-marks the selected photos among them.
                if (adapter == null) {
                    adapter = new PhotoTimelineAdapter(getActivity(), PhotoFragment.this.items, PhotoFragment.this.itemsByDate);
                    adapter.setSelectMode(editing);
                    gridView.setAdapter(adapter);
                } else {
                    syncSelection();
                    adapter.notifyDataSetChanged();
                }
                gridView.setOnItemClickListener(PhotoFragment.this);
                gridView.setOnHeaderClickListener(PhotoFragment.this);
                // Here items is the page just received. Example: with pageSize 1000 and 340 photos
                // returned, further load-more is turned off; a full page turns it back on.
                if (items.size() < pageSize) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore(true);
                    refreshLayout.setNoMoreData(false);
                }
            }
        });

    }


    /**
     * isAllSelected compares the count with the number of loaded photos, so with nothing loaded
     * and nothing selected, 0 == 0 reports true.
     */
    private void notifySelectionChanged(int size) {
        if (bottomBar != null && selectable) {
            bottomBar.setButtonsEnabled(size);
        }
        if (callback != null) {
            callback.onSelectionChanged(selectedItems, size == items.size());
        }
    }


    private void syncSelection() {
        // With nothing selected, there are no flags to restore.
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        // Re-flags selected photos found in the current list and drops selected photos that are no
        // longer loaded, so after a refresh only photos still present stay selected.
        List<FileBean> items = new ArrayList<>();
        for (T_FileBeanHeaderWrapper wrapper : this.items) {
            FileBean b = wrapper.getReal();
            items.add(b);
            if (selectedItems.contains(b)) {
                b.setFlag(true);
            }
        }
        selectedItems.retainAll(items);
        notifySelectionChanged(selectedItems.size());
    }

    private void showDeleteDialog() {
        if (selectedItems.size() < 1) {
            showToast(R.string.error_must_select_item);
            return;
        }
        deleteDialog.show();
        // The count shown in the delete text is refilled from the file_delete_count format each
        // time the sheet opens.
        deleteButton.setText(String.format(getString(R.string.file_delete_count), selectedItems.size()));
    }

    private void shareSelected() {
        if (selectedItems.size() < 1) {
            showToast(R.string.error_must_select_item);
            return;
        }
        // ShareActivity receives the ids as an ArrayList of strings under the key list.
        List<String> items = new ArrayList<>();
        for (FileBean b : selectedItems) {
            items.add(b.getFileId() + "");
        }


        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("list", (Serializable) items);
        startActivity(intent);
    }

    private void addToAlbum() {
        if (selectedItems.size() < 1) {
            showToast(R.string.error_must_select_item);
            return;
        }

        Intent intent = new Intent(getContext(), AddPicture2OthreAlbumActivity.class);
        // Unlike sharing, the ids keep their own type and go in a HashSet under the key set; on
        // RESULT_OK, request code 1 shows the added toast in onActivityResult.
        Set<Object> fileIds = new HashSet<>();
        for (FileBean b : selectedItems) {
            fileIds.add(b.getFileId());
        }
        intent.putExtra("set", (Serializable) fileIds);
        startActivityForResult(intent, 1);
    }

    /**
     * Receives the live selectedItems set rather than a copy, so receivers also see later changes.
     */
    public interface SelectionCallback {
        void onSelectionChanged(Set<FileBean> selectedItems, boolean isAllSelected);
    }
}
