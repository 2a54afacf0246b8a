/*
 * Lists local folders given as File entries. A null entry renders a placeholder row showing the
 * no_other_folder text. Two view types keep the rows apart: getItemViewType returns 1 for null and
 * 0 otherwise. ListView then hands back only a recycled view of the same kind, so the tag cast in
 * getView matches. Every non-null entry is shown with the folder icon and its name.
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

import java.io.File;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter {

    /**
     * May contain null entries, and each null becomes a placeholder row.
     */
    private List<File> files;
    private Context context;
    private LayoutInflater inflater;

    public LocalFileAdapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects view types from 0 to getViewTypeCount() - 1. Here those are 0 for
        // folders and 1 for the placeholder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // null gives 1, and any File gives 0.
        return files.get(position) == null ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for the current entry's kind is assigned. The other stays null and is
        // never read.
        FileViewHolder fileViewHolder = null;
        EmptyViewHolder emptyViewHolder = null;
        if (convertView == null) {
            // a null entry stands for the "no other folder" row
            if (files.get(position) == null) {
                emptyViewHolder = new EmptyViewHolder();
                convertView = inflater.inflate(R.layout.file_empty_item, parent, false);
                emptyViewHolder.titleView = convertView.findViewById(R.id.tv_title);
                convertView.setTag(emptyViewHolder);
            } else {
                fileViewHolder = new FileViewHolder();
                convertView = inflater.inflate(R.layout.localfile_listview_item, parent, false);
                fileViewHolder.iconView = convertView.findViewById(R.id.iv_icon);
                fileViewHolder.titleView = convertView.findViewById(R.id.tv_title);
                convertView.setTag(fileViewHolder);
            }
        } else {
            // A recycled view comes from the same view type, so its tag matches the current
            // entry.
            if (files.get(position) == null) {
                emptyViewHolder = (EmptyViewHolder) convertView.getTag();
            } else {
                fileViewHolder = (FileViewHolder) convertView.getTag();
            }
        }
        // Every non-null File gets the folder icon without any check of what it is. The text is
        // File.getName, the last path segment.
        if (files.get(position) != null) {
            fileViewHolder.iconView.setImageResource(R.drawable.icn_list_folder);
            fileViewHolder.titleView.setText(files.get(position).getName());
        } else {
            emptyViewHolder.titleView.setText(R.string.no_other_folder);
        }

        return convertView;
    }

    class FileViewHolder {
        ImageView iconView;
        TextView titleView;
    }

    private class EmptyViewHolder {
        TextView titleView;
    }
}
