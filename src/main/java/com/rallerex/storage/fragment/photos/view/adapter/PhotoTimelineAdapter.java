/*
 * Backs a grid of photo thumbnails with sticky headers. getView draws one cell per wrapper in the
 * flat items list, and getHeaderView and getHeaderId build sections from each item's header text.
 * Selection is stored in each FileBean's flag: selectAll and deselectAll write flags through
 * items, while isHeaderSelected reads them through headerMap, so both collections must hold the
 * same wrapper objects. selectMode only shows the per-header select label, and changing it always
 * clears every flag. useFileUri chooses whether thumbnails come from a local path or from a server
 * thumbnail URL.
 */
package com.rallerex.storage.fragment.photos.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.bean.T_FileBeanHeaderWrapper;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.view.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 照片浏览器的适配器。
 */

public class PhotoTimelineAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;


    private int itemLayoutRes;
    private int headerLayoutRes;

    private LayoutInflater inflater;
    /**
     * getCount treats a null list as zero rows, but getWrapper, selectAll and deselectAll assume
     * the list is non-null.
     */
    private List<T_FileBeanHeaderWrapper> items;

    /**
     * Maps header text to the wrappers under it; only isHeaderSelected reads it.
     */
    private Map<String, List<T_FileBeanHeaderWrapper>> headerMap;

    /**
     * Controls only whether the header select label is visible; cells always show their flag
     * overlay.
     */
    private boolean selectMode = false;

    public PhotoTimelineAdapter(Context context,
                                List<T_FileBeanHeaderWrapper> items,
                                Map<String, List<T_FileBeanHeaderWrapper>> headerMap) {
        this.context = context;
        this.items = items;
        this.headerLayoutRes = R.layout.photo_viewer_title_layout;
        this.itemLayoutRes = R.layout.photo_item_has_time;

        this.inflater = LayoutInflater.from(context);

        this.headerMap = headerMap;
    }

    /**
     * 组头 view 容器。
     */
    private class HeaderViewHolder {
        private TextView headerTimeView;
        private TextView selectView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A holder is created once for each inflated header and stored in the view's tag. A
        // recycled convertView is assumed to come from this same header layout.
        if (convertView == null) {
            convertView = inflater.inflate(headerLayoutRes, parent, false);
            holder = new HeaderViewHolder();

            holder.headerTimeView = convertView.findViewById(R.id.tv_time);
            holder.selectView = convertView.findViewById(R.id.tv_select);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The label shows only in select mode, and its text switches to "deselect all" when every
        // item under this header is flagged.
        holder.selectView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        String header = getWrapper(position).getHeader();
        holder.headerTimeView.setText(header);
        boolean selected = isHeaderSelected(header);
        holder.selectView.setText(selected ? context.getString(R.string.global_deselect_all)
                : context.getString(R.string.global_select_all));
        return convertView;
    }

    public T_FileBeanHeaderWrapper getWrapper(int position) {
        return items.get(position);
    }

    // 本地文件使用 file url，默认使用远端文件 url。
    private boolean useFileUri = false;

    public void setUseFileUri(boolean useFileUri) {
        this.useFileUri = useFileUri;
    }

    protected class PhotoViewHolder {
        private ImageView iconView;
        private ImageView flagView;
        private TextView timeView;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns true only when every wrapper under headerKey is flagged, and stops at the first one
     * that is not. An unknown header or an empty bucket also gives true. For example, flags [true,
     * false, true] stop the loop at the second item and return false.
     */
    public boolean isHeaderSelected(String headerKey) {
        List<T_FileBeanHeaderWrapper> wrappers = headerMap.get(headerKey);
        boolean selected = true;
        if (wrappers != null && wrappers.size() > 0)
            for (T_FileBeanHeaderWrapper wrapper : wrappers) {
                // The assignment inside the condition keeps the last flag read as the result, so
                // breaking out leaves false.
                if (!(selected = wrapper.getReal().isFlag()))
                    break;
            }

        return selected;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position; BaseAdapter's default
        // still answers true for each one.
        return false;
    }

    @Override
    public long getHeaderId(int position) {
        try {
            // Items whose header text is equal share one section, because the id is the String
            // hash of that text. Any exception, such as an out-of-range position, is logged and
            // gives -1.
            return getWrapper(position).getHeader().hashCode();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Clears flags through items and then notifies the list, so both cell overlays and header
     * labels are redrawn.
     */
    public void deselectAll() {
        for (T_FileBeanHeaderWrapper w : items)
            w.getReal().setFlag(false);

        notifyDataSetChanged();
    }

    /**
     * Entering or leaving select mode always clears the whole selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        deselectAll();
    }

    public void selectAll() {
        for (T_FileBeanHeaderWrapper w : items)
            w.getReal().setFlag(true);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getWrapper(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes,
                    parent, false);
            holder = new PhotoViewHolder();

            holder.iconView = convertView.findViewById(R.id.iv_icon);
            holder.flagView = convertView.findViewById(R.id.flag);
            holder.timeView = convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        final FileBean bean = getWrapper(position).getReal();
        // If true, the thumbnail loads from the bean's local path; otherwise it loads from the
        // server thumbnail URL built from the file id.
        if (useFileUri) {
            ImageLoader.loadFile(context, new File(bean.getPath()), holder.iconView);
        } else {
            ImageLoader.loadUrl(context,
                    ApiUrls.getPhotoThumbnailUrl(bean.getFileId()),
                    holder.iconView);
        }
        // Only file type 3 shows the time overlay; the duration is cast to int before it is
        // formatted.
        if (bean.getFileType() == 3) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(DateTimeUtils.formatDuration((int) bean.getDuration()));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // The bean's flag alone decides the selection overlay, whatever selectMode is.
        holder.flagView.setVisibility(bean.isFlag() ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
