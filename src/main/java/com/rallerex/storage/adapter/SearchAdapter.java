/*
 * Shows keyword strings, one row each with a text and an icon. Tapping the icon reports the row's
 * position to the OnItemClickListener given to setOnItemClickListener. The listener is read when
 * the tap happens, so setting it after rows are bound still takes effect. A null keyword list
 * counts as zero rows.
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

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private List<String> keywords;
    private Context context;
    /**
     * Package-private and may be null. Taps are ignored while it is null.
     */
    OnItemClickListener itemClickListener;
    private LayoutInflater inflater;

    public SearchAdapter(List<String> keywords, Context context) {
        this.keywords = keywords;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView never asks getView for a position.
        return keywords == null ? 0 : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(keywords.get(position));

        // A new listener is attached on every bind and captures this call's position. A recycled
        // row therefore reports its current position, not the one it was first built for.
        viewHolder.iconView.setOnClickListener(src -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {

        private TextView titleView;
        private ImageView iconView;

        /**
         * Both views are looked up once per inflated row. Later binds reuse them through the tag.
         */
        ViewHolder(View view) {
            titleView = view.findViewById(R.id.tv);
            iconView = view.findViewById(R.id.iv);
        }
    }

    /**
     * Receives the adapter position of the row whose icon was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
