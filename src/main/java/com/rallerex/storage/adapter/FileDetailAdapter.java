/*
 * Builds a fixed set of label/value rows describing one FileBean: name, size (non-folders only),
 * type, modified time and containing path. The rows are computed once in the constructor into an
 * insertion-ordered map keyed by string resource id. getView shows the position-th key and value,
 * so display order is the order of the put calls. A folder gets four rows and any other file five.
 */
package com.rallerex.storage.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.FileUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FileDetailAdapter extends BaseAdapter {

    private Context context;
    private FileBean file;
    /**
     * The LinkedHashMap keeps put order, which is the display order. Re-putting an existing key
     * would change its value but not its row.
     */
    private LinkedHashMap<Integer, String> details = new LinkedHashMap<>();

    public FileDetailAdapter(Context context, FileBean file) {
        this.context = context;
        this.file = file;

        details.put(R.string.file_name, file.getFileName());
        String type = null;
        // Folders skip the size row, so getCount is 4 for a folder and 5 for a file.
        if (FileUtil.isFolder(file)) {
            type = context.getString(R.string.global_folder);
        } else {
            type = FileUtil.getTypeName(file.getFileName());
            details.put(R.string.file_size, Formatter.formatFileSize(context, file.getFileSize()));
        }
        details.put(R.string.file_type, type);
        // The modified time is multiplied by 1000 before formatting, so 1600000000 becomes
        // 1600000000000.
        details.put(R.string.file_modify_time, DateTimeUtils.formatDateTime(file.getModifiedTime() * 1000L));

        // Removing the file name leaves the containing path. Only the last occurrence of the name
        // is removed.
        String path = FileUtil.getFilePath(context, file.getFileId());
        // For a path of "/a/b/c.txt" and a name of "c.txt", nameIndex is 5 and the row shows
        // "/a/b/". If the name does not occur in the path, the whole path is shown.
        int nameIndex = path.lastIndexOf(file.getFileName());
        details.put(R.string.file_position, nameIndex >= 0 ? path.substring(0, nameIndex) : path);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or id. Their data lives only in the map.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_detail_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.tv1);
            viewHolder.subtitleView = convertView.findViewById(R.id.tv_sub_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both lists are rebuilt on every bind so they can be indexed by position. Both follow map
        // order, so index i in each refers to the same entry.
        List<Integer> strKeys = new ArrayList<>(details.keySet());
        List<String> strValues = new ArrayList<>(details.values());
        // The Integer key unboxes to the int overload of setText, so the label is looked up as a
        // string resource.
        viewHolder.titleView.setText(strKeys.get(position));
        viewHolder.subtitleView.setText(strValues.get(position));

        return convertView;
    }

    private class ViewHolder {

        TextView titleView;
        TextView subtitleView;

    }
}
