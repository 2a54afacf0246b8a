package com.rallerex.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.bean.net.MoreNetworkPortBean;

import java.util.List;

/**
 * The box's network ports, one row each: name, address and state, a tick on the selected row, and
 * for a Wi-Fi port a button that asks the listener to set up its Wi-Fi.
 */
public class NetworkPortAdapter extends BaseAdapter {

    public interface OnPortSelectedListener {
        void onPortSelected(int position);
    }

    private final Context context;
    private final List<MoreNetworkPortBean> items;
    private int selectedPosition = -1;
    private OnPortSelectedListener listener;

    public NetworkPortAdapter(Context context, List<MoreNetworkPortBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnPortSelectedListener(OnPortSelectedListener listener) {
        this.listener = listener;
    }

    public List<MoreNetworkPortBean> getItems() {
        return items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_network_port, parent, false);
        }
        MoreNetworkPortBean port = items.get(position);
        ((TextView) view.findViewById(R.id.tv_port_name)).setText(port.getName());
        ((TextView) view.findViewById(R.id.tv_port_address)).setText(port.getIpaddress());
        ((TextView) view.findViewById(R.id.tv_port_state)).setText(port.getState());
        view.findViewById(R.id.iv_port_selected).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        View wifi = view.findViewById(R.id.tv_port_wifi);
        wifi.setVisibility(port.getType().equals(MoreNetworkPortBean.WIFI_TYPE) ? View.VISIBLE : View.GONE);
        wifi.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPortSelected(position);
            }
        });
        return view;
    }
}
