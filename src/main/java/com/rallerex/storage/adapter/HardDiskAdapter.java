package com.rallerex.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.bean.HardDiskBean;

import java.util.List;

/**
 * The box's disks with a tick each (CheckProNewHddActivity).
 */
public class HardDiskAdapter extends BaseAdapter {
    private final Context context;
    private final List<HardDiskBean> disks;

    public HardDiskAdapter(Context context, List<HardDiskBean> disks) {
        this.context = context;
        this.disks = disks;
    }

    public void toggleSelection(int position) {
        disks.get(position).setFlag(!disks.get(position).isFlag());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return disks.size();
    }

    @Override
    public Object getItem(int position) {
        return disks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindDisk(context, disks.get(position), convertView, parent);
    }

    /** One disk row: model, size and device node, ticked when selected. */
    static View bindDisk(Context context, HardDiskBean disk, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hard_disk, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(disk.getModel_number() + "  " + disk.getDev_node());
        ((TextView) convertView.findViewById(R.id.tv_size)).setText(disk.getDisk_size());
        ((CheckBox) convertView.findViewById(R.id.cb)).setChecked(disk.isFlag());
        return convertView;
    }
}
