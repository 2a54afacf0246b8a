package com.rallerex.storage.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stand-in for the StickyGridHeaders library's StickyGridHeadersSimpleAdapter (not served by a
 * registry; the app expects it under this package): a grid adapter whose consecutive items with
 * the same header id form one group under one header view.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
