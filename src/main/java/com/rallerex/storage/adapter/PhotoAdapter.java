/*
 * Shows FileBean items as server thumbnails, each loaded by file id through ImageLoader. Items of
 * file type 3 also show a duration label, and all others hide it. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.rallerex.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.ImageLoader;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private Context context;
    private List<FileBean> items;
    private LayoutInflater inflater;

    /**
     * Holds the caller's list by reference, so changes show up after notifyDataSetChanged.
     */
    public PhotoAdapter(List<FileBean> items, Context context) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.photo_item_has_time, parent, false);
            viewHolder.iconView = view.findViewById(R.id.iv_icon);
            viewHolder.timeView = view.findViewById(R.id.tv_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        FileBean item = items.get(position);

        // type 3 items show their duration
        if (item.getFileType() == 3) {
            // Visibility is set in both branches because a recycled row may have last shown the
            // other kind of item.
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(DateTimeUtils.formatDuration((int) item.getDuration()));
        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }

        // Every item, including type 3, loads the thumbnail URL built from its file id. No local
        // path is used here.
        String url = ApiUrls.getPhotoThumbnailUrl(item.getFileId());

        ImageLoader.loadUrl(context, url, viewHolder.iconView);

        // Returns the newly inflated view or the recycled convertView, whichever was bound above.
        return view;
    }

    private class ViewHolder {
        private ImageView iconView;
        private TextView timeView;
    }
}
