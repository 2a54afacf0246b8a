package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's api.RefreshHeader (not served by Maven Central): the view
 * shown above the content while a refresh runs.
 */
public interface RefreshHeader {
}
