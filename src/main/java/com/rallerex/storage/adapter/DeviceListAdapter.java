package com.rallerex.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The boxes found on the LAN, one row per serial.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> serials;

    public DeviceListAdapter(Context context, List<String> serials) {
        this.context = context;
        this.serials = serials;
    }

    public void clearItems() {
        serials.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serials.size();
    }

    @Override
    public String getItem(int position) {
        return serials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(serials.get(position));
        return convertView;
    }
}
