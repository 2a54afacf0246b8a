package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's api.RefreshFooter (not served by Maven Central): the view
 * shown below the content while more items load.
 */
public interface RefreshFooter {
}
