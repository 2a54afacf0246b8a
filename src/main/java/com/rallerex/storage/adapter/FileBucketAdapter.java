/*
 * Lists file buckets, one row per T_FileBucket showing its name, its file count and a thumbnail of
 * its first file. Rows are recycled through a ViewHolder kept in the view tag. The thumbnail
 * source is chosen per row. The video bucket, matched by its localized name, shows a placeholder
 * icon and starts an ImageLoadTask on the first file's path. Other buckets load that path as a
 * local file, or the server thumbnail for the file id when the path is null or empty.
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
import com.rallerex.storage.bean.T_FileBucket;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.ImageLoadTask;
import com.rallerex.storage.util.ImageLoader;

import java.io.File;
import java.util.List;

public class FileBucketAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes to the caller's list show up after notifyDataSetChanged.
     */
    private List<T_FileBucket> buckets;
    private Context context;
    private LayoutInflater inflater;

    public FileBucketAdapter(List<T_FileBucket> buckets, Context context) {
        this.buckets = buckets;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.thumbnail = convertView.findViewById(R.id.thumbnail);
            viewHolder.titleView = convertView.findViewById(R.id.tv_title);
            viewHolder.countView = convertView.findViewById(R.id.tv_sub_title);

            // The tag carries the holder, so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        T_FileBucket bucket = buckets.get(position);

        viewHolder.titleView.setText(bucket.getBucketName());
        viewHolder.countView.setText(String.valueOf(bucket.getFileList().size()));

        // Each row reads the first file of its bucket, so every bucket's file list needs at least
        // one entry.
        String path = bucket.getFileList().get(0).getPath();

        // Buckets are told apart by display name. Only a name equal to the file_category_video
        // string takes the video route.
        if (bucket.getBucketName().equals(context.getString(R.string.file_category_video))) {
            try {
                // The static icon shows immediately and stays until ImageLoadTask sets another
                // image. Any exception from either call is printed and ignored.
                viewHolder.thumbnail.setImageResource(R.drawable.icn_list_video);
                new ImageLoadTask(viewHolder.thumbnail).execute(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (path != null && !path.equals("")) {
            ImageLoader.loadFile(context, new File(path), viewHolder.thumbnail);
        } else {
            // Reached when the first file has no local path, so the thumbnail comes from the
            // server URL for its file id.
            ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(bucket.getFileList().get(0).getFileId()), viewHolder.thumbnail);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView countView;
    }
}
