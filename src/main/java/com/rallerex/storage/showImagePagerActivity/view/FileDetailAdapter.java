/*
 * Feeds a list view with label and value rows that describe one file, built from its FileBean and
 * FileMeta. The rows live in an insertion-ordered map from label string resource to text.
 * populateDetails fills it in a fixed order, and updateMeta fills it again when new metadata
 * arrives. getView reads the map by position; only the name and comment rows show an icon and pass
 * taps to the ItemClickListener.
 */
package com.rallerex.storage.showImagePagerActivity.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.bean.FileMeta;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.FileUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FileDetailAdapter extends BaseAdapter {

    /**
     * Receives the label resource and current text of a tapped name or comment row.
     */
    public interface ItemClickListener {
        void onItemClick(@StringRes int type, String text);
    }

    private Context context;
    private FileBean fileBean;
    private FileMeta fileMeta;
    /**
     * LinkedHashMap keeps insertion order, which is the row order; putting an existing key again
     * replaces its value without moving the row, so refilling keeps every position.
     */
    private LinkedHashMap<Integer,String> details = new LinkedHashMap<>();
    private ItemClickListener listener;

    public FileDetailAdapter(Context context, FileBean fileBean, FileMeta fileMeta) {
        this.context = context;
        this.fileBean = fileBean;
        this.fileMeta = fileMeta;
        populateDetails(context, fileBean, fileMeta);
    }

    /**
     * Each call puts the same thirteen keys, so getCount stays 13 after updateMeta.
     */
    private void populateDetails(Context context, FileBean fileBean, FileMeta fileMeta) {
        details.put(R.string.file_name, fileBean.getFileName());
        details.put(R.string.file_comments, fileMeta.getComment());
        details.put(R.string.file_taken_time, DateTimeUtils.formatDateTime(fileBean.getTakenTime() * 1000L));
        // With no resolved place name the row falls back to raw coordinates, longitude first, e.g.
        // "(121.5, 31.2)".
        String location = fileMeta.getRegeoLocation() == null ? String.format("(%s, %s)", fileMeta.getLongitude(), fileMeta.getLatitude()) : fileMeta.getRegeoLocation();
        details.put(R.string.file_taken_location, location);
        details.put(R.string.file_iso, fileMeta.getIso_speed_ratings());
        // Width by height, e.g. 4000*3000.
        details.put(R.string.file_dimension, fileMeta.getPixelX() + "*" + fileMeta.getPixelY());
        // formatFileSize turns the byte count into a readable size such as "2.50 MB".
        details.put(R.string.file_size, Formatter.formatFileSize(context, fileBean.getFileSize()));
        details.put(R.string.file_device_model, fileMeta.getDeviceModel());
        details.put(R.string.file_f_number, fileMeta.getAperture());
        details.put(R.string.file_focus, fileMeta.getFocalLength());
        details.put(R.string.file_exposure, fileMeta.getExposureTime());
        details.put(R.string.file_path, FileUtil.getDisplayPath(context, fileBean.getFileId()));
        // Adds a last row, after the path, with empty text.
        details.put(R.string.place_holder_test_text,"");
    }

    /**
     * Replaces only the metadata; name, time, size and path are taken again from the FileBean
     * given to the constructor, then the list redraws.
     */
    public void updateMeta(FileMeta fileMeta) {
        this.fileMeta = fileMeta;
        populateDetails(context, fileBean, fileMeta);
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows get the
        // holder back from the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_detail_item, parent, false);
            holder = new ViewHolder(convertView);
            holder.titleView = convertView.findViewById(R.id.tv1);
            holder.subtitleView = convertView.findViewById(R.id.tv_sub_title);
            holder.iconView = convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Copies keys and values into lists on each bind to index the map by position; both follow
        // insertion order, so index n pairs label n with value n.
        List<Integer> items = new ArrayList<>(details.keySet());
        List<String> values = new ArrayList<>(details.values());
        final int labelRes = items.get(position);
        final String value = values.get(position);
        holder.titleView.setText(labelRes);
        holder.subtitleView.setText(value);
        holder.iconView.setVisibility(labelRes == R.string.file_name || labelRes == R.string.file_comments ? View.VISIBLE : View.GONE);
        // A new click listener is set on every bind, replacing the one from the row's earlier
        // position; rows other than name and comment get one that does nothing. The listener field
        // is read at click time, so setListener works even after binding.
        holder.itemView.setOnClickListener(v -> {
            if (labelRes == R.string.file_name) {
                if(listener !=null){
                    listener.onItemClick(labelRes,value);
                }
            } else if(labelRes == R.string.file_comments) {
                if(listener != null){
                    listener.onItemClick(labelRes,value);
                }
            }
        });
        return convertView;
    }

    /**
     * Keeps the row root and its children so recycled rows skip findViewById.
     */
    private class ViewHolder {
        View itemView;
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
