/*
 * Lists FileBean entries for choosing a location. Folders are shown fully opaque and enabled, and
 * every other file is dimmed to half opacity and disabled. Each row shows an icon or thumbnail,
 * the name, the add time, a size for non-folders, a backup marker for entries that need backup,
 * and an expand button for folders. Rows are recycled through a ViewHolder in the view tag, and
 * every bound field is reset on each bind so a recycled row carries nothing over.
 */
package com.rallerex.storage.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;

import java.util.List;

public class FilePositionAdapter extends BaseAdapter {

    private List<FileBean> files;
    private Context context;

    public FilePositionAdapter(Context context, List<FileBean> files) {
        this.files = files;
        this.context = context;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        FileBean file = files.get(i);

        if (view == null) {
            // Inflated with a null parent, so the layout_ attributes on the XML root are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.file_list_position_item, null, false);
            // The holder keeps the row root as itemView for the alpha and enabled changes at the
            // end of getView.
            viewHolder = new ViewHolder(view);
            viewHolder.thumbnail = view.findViewById(R.id.iv_thumbnail);
            viewHolder.titleView = view.findViewById(R.id.tv_title);
            viewHolder.subTitleView = view.findViewById(R.id.tv_sub_title);
            viewHolder.sizeView = view.findViewById(R.id.tv_size);
            viewHolder.expandButton = view.findViewById(R.id.ib_expand);
            viewHolder.safeIcon = view.findViewById(R.id.iv_safe);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Folders get the folder drawable and a visible expand button. Other files hide the button
        // with INVISIBLE, which keeps its space in the layout.
        if (FileUtil.isFolder(file)) {
            ImageLoader.loadResource(context, R.drawable.icn_list_folder, viewHolder.thumbnail);
            viewHolder.expandButton.setVisibility(View.VISIBLE);
        } else {
            // iconRes is looked up for every non-folder but only used when the type has no server
            // thumbnail.
            int iconRes = FileUtil.getIconRes(file.getFileName());
            // types 2 and 3 have a server-side thumbnail
            if (file.getFileType() == 2 || file.getFileType() == 3) {
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(file.getFileId()), viewHolder.thumbnail);
            } else {
                ImageLoader.loadResource(context, iconRes, viewHolder.thumbnail);
            }
            viewHolder.expandButton.setVisibility(View.INVISIBLE);
        }

        viewHolder.titleView.setText(file.getFileName());
        // The add time is converted to a long and multiplied by 1000 before formatting.
        viewHolder.subTitleView.setText(DateTimeUtils.formatMonthDayTime(Long.valueOf(file.getAddTime()) * 1000L));
        // Folders get an empty size text and GONE. Files get the formatted byte count and VISIBLE.
        viewHolder.sizeView.setText(FileUtil.isFolder(file) ? "" : Formatter.formatFileSize(context, file.getFileSize()));
        viewHolder.sizeView.setVisibility(FileUtil.isFolder(file) ? View.GONE : View.VISIBLE);
        viewHolder.safeIcon.setVisibility(file.isNeedBackup() ? View.VISIBLE : View.GONE);

        // Only folders can be chosen: every other entry is drawn at 50% alpha and disabled.
        viewHolder.itemView.setAlpha(FileUtil.isFolder(file) ? 1f : 0.5f);
        viewHolder.itemView.setEnabled(FileUtil.isFolder(file));

        return view;
    }

    class ViewHolder {
        ImageView thumbnail;
        ImageButton expandButton;
        TextView titleView;
        TextView subTitleView;
        TextView sizeView;
        ImageView safeIcon;
        View itemView;

        public ViewHolder(View view) {
            itemView = view;
        }
    }
}
