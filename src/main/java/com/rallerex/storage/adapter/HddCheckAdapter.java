package com.rallerex.storage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallerex.storage.bean.HardDiskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The box's disks with a tick each (CheckHddSocketActivity); the ticked disks' device nodes are
 * what gets formatted.
 */
public class HddCheckAdapter extends BaseAdapter {
    private final Context context;
    private final List<HardDiskBean> disks;

    public HddCheckAdapter(Context context, List<HardDiskBean> disks) {
        this.context = context;
        this.disks = disks;
    }

    public void toggleSelection(int position) {
        disks.get(position).setFlag(!disks.get(position).isFlag());
        notifyDataSetChanged();
    }

    public List<String> getSelectedDisks() {
        List<String> nodes = new ArrayList<>();
        for (HardDiskBean disk : disks) {
            if (disk.isFlag()) {
                nodes.add(disk.getDev_node());
            }
        }
        return nodes;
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
        return HardDiskAdapter.bindDisk(context, disks.get(position), convertView, parent);
    }
}
