package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout's listener.OnRefreshListener (not served by Maven Central).
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
