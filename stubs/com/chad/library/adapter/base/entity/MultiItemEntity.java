package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's entity.MultiItemEntity (not served by Maven
 * Central): an item that names the row type it is drawn with.
 */
public interface MultiItemEntity {

    int getItemType();
}
