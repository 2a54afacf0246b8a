/*
 * Abstract grid fragment that shows a subclass-filtered photo list under per-day headers and lets
 * the user pick photos. The constructor stores the list and runs filterFiles. Once the view
 * exists, groupByDate sorts the visible photos newest first and builds a flat wrapper list plus a
 * per-day map, and setupAdapter hands both to the grid adapter. Item taps, header taps and
 * selectAll/deselectAll flip each photo's flag, update selectedPhotos and report to the host,
 * which must be an UploadAlbumPhotoActivity because of the casts. The grid is then redrawn.
 */
package com.rallerex.storage.showUploadAlumPhotoActivity.photolist;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.T_FileBeanHeaderWrapper;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.photos.view.adapter.PhotoTimelineAdapter;
import com.rallerex.storage.showUploadAlumPhotoActivity.UploadAlbumPhotoActivity;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.view.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PhotoListBase extends BaseFragment
        implements AdapterView.OnItemClickListener, StickyGridHeadersGridView.OnHeaderClickListener {
    protected List<FileBean> files;
    protected List<FileBean> visibleFiles;
    private PhotoTimelineAdapter adapter;
    private StickyGridHeadersGridView gridView;
    /**
     * Keys are formatted day labels and values are that day's wrappers in sorted order.
     * onHeaderClick looks a day up by the header's time text, so keys must equal that text.
     */
    private Map<String, List<T_FileBeanHeaderWrapper>> map = new HashMap<>();
    /**
     * Flat list of every visible photo wrapped with its day label, newest first. It is rebuilt on
     * each grouping.
     */
    List<T_FileBeanHeaderWrapper> beans;
    /**
     * Selection made by taps, header clicks and selectAll.
     */
    private Set<FileBean> selectedPhotos = new HashSet<>();
    /**
     * Receives the visible count at the end of each groupByDate; it may be null, which is checked.
     */
    private CountListener listener;

    public PhotoListBase() {
    }

    /**
     * filterFiles runs inside the superclass constructor, before any subclass fields are set. The
     * no-arg form leaves both lists null, yet groupByDate sorts visibleFiles once the view is
     * created.
     */
    public PhotoListBase(List<FileBean> files) {
        this.files = files;
        visibleFiles = filterFiles(files);
    }

    /**
     * The grid with id gv must exist in the layout inflated by onCreateView.
     */
    private void bindViews(View view) {
        gridView = view.findViewById(R.id.gv);
        groupByDate();
        setupAdapter(beans);
    }

    private void setupAdapter(List<T_FileBeanHeaderWrapper> beans) {
        // No adapter is built while the fragment is not added, since getActivity supplies its
        // context.
        if (!isAdded()) {
            return;
        }
        adapter = new PhotoTimelineAdapter(getActivity(), beans, map);
        adapter.setSelectMode(true);
        adapter.setUseFileUri(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnHeaderClickListener(this);
    }

    private void groupByDate() {
        // The sort is descending by add time. Comparing o1=100 with o2=200 gives (100-200)*-1 =
        // 100 > 0, so 200 comes first. For pass-through filters this also reorders the caller's
        // files list.
        Collections.sort(visibleFiles, (o1, o2) -> {
            return (int) (o1.getAddTime() - o2.getAddTime()) * -1;
        });
        beans = new ArrayList<>();
        map.clear();
        for (FileBean bean : visibleFiles) {
            String date = DateTimeUtils.formatDateWithWeekday(
                    new Date(bean != null && bean.getAddTime() != 0 ? bean.getAddTime() * 1000L : 0), getActivity());
            T_FileBeanHeaderWrapper wrapper = new T_FileBeanHeaderWrapper(date, bean);
            beans.add(wrapper);
            // Each day's list grows in iteration order, so photos within a day stay newest first.
            if (map.containsKey(date)) {
                List<T_FileBeanHeaderWrapper> curList = map.get(date);
                curList.add(wrapper);
            } else {
                List<T_FileBeanHeaderWrapper> curList = new ArrayList<>();
                curList.add(wrapper);
                map.put(date, curList);
            }
        }
        if (listener != null) {
            listener.onCountChanged(visibleFiles.size());
        }
    }

    abstract List<FileBean> filterFiles(List<FileBean> files);

    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {
        // Header taps do nothing unless the adapter is in select mode, which setupAdapter always
        // turns on.
        if (adapter.isSelectMode()) {
            TextView timeView = view.findViewById(R.id.tv_time);
            TextView selectView = view.findViewById(R.id.tv_select);
            // The label sets the direction. If it reads select all, the day is selected and the
            // label switches to deselect all; any other text deselects and switches back.
            boolean isSelect = selectView.getText().toString().equals(getString(R.string.global_select_all));
            selectView.setText(getText(isSelect ? R.string.global_deselect_all : R.string.global_select_all));
            // The day is found by the header's displayed date text, which must match a key built
            // in groupByDate.
            List<T_FileBeanHeaderWrapper> dayWrappers = map.get(timeView.getText().toString());
            Set<FileBean> fbs = new HashSet<>();
            for (T_FileBeanHeaderWrapper wrapper : dayWrappers) {
                FileBean dataModel = wrapper.getReal();
                // The flags are what the adapter draws as selected, so they change before
                // notifyDataSetChanged.
                dataModel.setFlag(isSelect);
                fbs.add(dataModel);
            }
            // Both selectedPhotos and the host are told here.
            if (isSelect) {
                selectedPhotos.addAll(fbs);
                ((UploadAlbumPhotoActivity) getActivity()).selectPhotos(fbs);
            } else {
                selectedPhotos.removeAll(fbs);
                ((UploadAlbumPhotoActivity) getActivity()).deselectPhotos(fbs);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public List<FileBean> getVisibleFiles() {
        return visibleFiles;
    }

    public void selectAll() {
        // Nothing happens before setupAdapter has built an adapter, so a call made before the view
        // exists is ignored.
        if (adapter == null) {
            return;
        }
        // The loop is timed and the elapsed milliseconds are printed to standard output.
        long start = System.currentTimeMillis();
        for (FileBean bean : visibleFiles) {
            bean.setFlag(true);
            selectedPhotos.add(bean);
        }
        long period = System.currentTimeMillis() - start;
        System.out.println(period);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The host receives the whole selection set, including photos picked earlier.
        if (getActivity() != null) {
            ((UploadAlbumPhotoActivity) getActivity()).selectPhotos(selectedPhotos);
        }
    }

    public void deselectAll() {
        if (adapter == null) {
            return;
        }
        // The host is told before the loop below removes the photos, so the set it receives still
        // holds them.
        if (getActivity() != null) {
            ((UploadAlbumPhotoActivity) getActivity()).deselectPhotos(selectedPhotos);
        }
        for (FileBean bean : visibleFiles) {
            bean.setFlag(false);
            selectedPhotos.remove(bean);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty visible list counts as all selected, because the loop finds no unflagged photo.
     */
    public boolean isAllSelected() {
        for (FileBean bean : visibleFiles) {
            if (!bean.isFlag()) {
                return false;
            }
        }
        return true;
    }

    public boolean isVisibleEmpty() {
        return visibleFiles.isEmpty();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unupload, container, false);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's flat wrapper list.
        FileBean photo = adapter.getWrapper(position).getReal();
        // The flag flips even with no activity attached; selectedPhotos and the host are updated
        // only when one is.
        photo.setFlag(!photo.isFlag());
        if (getActivity() != null) {
            if (photo.isFlag()) {
                selectedPhotos.add(photo);
                ((UploadAlbumPhotoActivity) getActivity()).selectPhoto(photo);
            } else {
                selectedPhotos.remove(photo);
                ((UploadAlbumPhotoActivity) getActivity()).deselectPhoto(photo);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 with its first result granted rebuilds the grouping and the adapter.
        // A denial, an empty result or any other request code shows the storage-permission error.
        if (requestCode == 1 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            groupByDate();
            setupAdapter(beans);
        } else {
            showSnackbar(getView(), getString(R.string.error_read_storage_permission_denied));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    public interface CountListener {
        void onCountChanged(int count);
    }
}
