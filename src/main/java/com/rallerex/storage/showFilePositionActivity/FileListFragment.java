/*
 * Lists the contents of one folder in pages of 50 and lets the user drill into subfolders by
 * stacking a new instance of itself on top. The presenter answers through the FolderView
 * callbacks: onItemOpened appends a page, onItemPicked replaces the list, and updateItems keeps
 * offset in step with both. Each fragment passes its excluded list and FragmentCallback to its
 * children. It reports itself on attach and its parent on detach, so the callback can follow the
 * fragment currently on top.
 */
package com.rallerex.storage.showFilePositionActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallerex.storage.R;
import com.rallerex.storage.adapter.FilePositionAdapter;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showFilePositionActivity.presenter.FileBrowser;
import com.rallerex.storage.showFilePositionActivity.presenter.FileBrowserPresenter;
import com.rallerex.storage.showFilePositionActivity.view.FolderView;
import com.rallerex.storage.util.ComponentFactory;
import com.rallerex.storage.util.FileUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends Fragment implements FolderView, AdapterView.OnItemClickListener {

    private List<FileBean> items = new ArrayList<>();
    private ListView listView;
    private FilePositionAdapter adapter;
    private FileBrowser loader;
    private FileBean folder;
    private FragmentCallback listener;
    private FileListFragment parentFragment;
    private SmartRefreshLayout refreshLayout;
    /**
     * Start index of the next page to request; it advances by 50 after every page, whether the
     * page was appended or replaced the list.
     */
    private int offset = 0;
    private List<FileBean> excludedItems;

    /**
     * A page of 50 or more items enables load-more, and a shorter page disables it. For example, a
     * refresh returning 50 items resets offset to 0, then raises it to 50, and load-more stays on.
     * If the next page, requested at offset 50, brings 12 items, offset becomes 100 and load-more
     * turns off.
     */
    private void updateItems(boolean loadMore, List<FileBean> files) {
        boolean hasMore = files.size() >= 50;
        refreshLayout.setEnableLoadMore(hasMore);
        if (loadMore) {
            refreshLayout.finishLoadMore();
            items.addAll(files);
        } else {
            refreshLayout.finishRefresh();
            items.clear();
            items.addAll(files);
            offset = 0;
        }
        offset += 50;
        // removeAll drops every item equal to one in the excluded list after paging, so a page may
        // show fewer than 50 rows while offset still counts 50.
        if (excludedItems != null) {
            items.removeAll(excludedItems);
        }
        if (adapter == null) {
            adapter = new FilePositionAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMore() {
        loader.openItem(folder, offset, 50);
    }

    public void reload() {
        loadFirstPage();
    }

    public void setFolder(FileBean fileBean) {
        folder = fileBean;
    }

    /**
     * ArrayList.add throws IndexOutOfBoundsException unless position lies between 0 and the
     * current size.
     */
    public void addItem(FileBean fileBean, int position) {
        if (items != null) {
            items.add(position, fileBean);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemPicked(FileBean fileItem, List<FileBean> fileItems) {
        updateItems(false, fileItems);
    }

    @Override
    public void onItemsPicked(List<FileBean> fileItems) {

    }

    public void setListener(FragmentCallback listener) {
        this.listener = listener;
    }

    public void setParentFragment(FileListFragment parent) {
        parentFragment = parent;
    }


    @Override
    public void onSortChanged() {
    }

    /**
     * When no presenter exists yet, it is created, the folder with id 1 is used as the default,
     * and the page at the current offset is opened. pickItem is then asked for the range starting
     * at 0 with 50 items, the same request a pull-to-refresh makes through reload.
     */
    public void loadFirstPage() {
        if (loader == null) {
            loader = new FileBrowserPresenter(ComponentFactory.getComponent(getActivity().getApplicationContext()), this);
            if (folder == null) {
                folder = new FileBean();
                folder.setFileId(1);
            }
            loader.openItem(folder, offset, 50);
        }
        loader.pickItem(folder, 0, 50);
    }

    @Override
    public void onItemOpened(FileBean fileBean, List<FileBean> files) {
        updateItems(true, files);
    }

    @Override
    public void onItemsOpened(List<FileBean> fileItems) {
    }

    public FileBean getFolder() {
        return folder;
    }


    /**
     * Both indicators are finished because the failing request may have been either a refresh or a
     * load-more.
     */
    @Override
    public void showError(String message) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    public void setExcluded(List<FileBean> list) {
        this.excludedItems = list;
    }

    /**
     * onItemClick sets the listener before the fragment is added, so a child reports itself here.
     * onDetach then hands back the parent, which keeps the callback pointed at the top fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener != null) {
            listener.onParentChanged(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.onParentChanged(parentFragment);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only folders react, and tapping a file does nothing. The child is added over this
        // fragment in lv_container with a back-stack entry, so Back removes it and returns to this
        // list.
        FileBean file = (FileBean) adapter.getItem(position);
        if (FileUtil.isFolder(file)) {
            FileListFragment fileListFragment = new FileListFragment();
            fileListFragment.setFolder(file);
            fileListFragment.setExcluded(excludedItems);
            fileListFragment.setParentFragment(this);
            fileListFragment.setListener(listener);
            getFragmentManager().beginTransaction()
                    .add(R.id.lv_container, fileListFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView = view.findViewById(R.id.lv);
        refreshLayout = view.findViewById(R.id.xrefreshview);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        // A folder set through setFolder before the view exists is kept; otherwise the id-1
        // default is used. The first page goes through openItem, the same call loadMore uses,
        // rather than through the pickItem refresh path.
        loader = new FileBrowserPresenter(ComponentFactory.getComponent(getActivity().getApplicationContext()), this);
        if (folder == null) {
            folder = new FileBean();
            folder.setFileId(1);
        }
        loader.openItem(folder, offset, 50);
        listView.setOnItemClickListener(this);
        // The progress layout is hidden right away; the refresh layout's own indicators are the
        // ones finished by updateItems and showError.
        View progress = view.findViewById(R.id.layout_progress);
        progress.setVisibility(View.GONE);
    }

    public interface FragmentCallback {
        void onParentChanged(FileListFragment fileListFragment);
    }
}
