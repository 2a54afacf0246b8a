/*
 * Carries a list of BlockInfoTable entries together with a count, set through either constructor
 * or the setters.
 */
package com.rallerex.storage.bean;

import com.rallerex.storage.schema.BlockInfoTable;

import java.util.List;

public class BindingBoxRespBean {

    private long Box_count;
    private List<BlockInfoTable> box_list;

    public BindingBoxRespBean() {
    }

    /**
     * The count is stored as passed and is not taken from the list size, so the two can differ.
     */
    public BindingBoxRespBean(List<BlockInfoTable> box_list, long box_count) {
        this.box_list = box_list;
        this.Box_count = box_count;
    }

    public long getBox_count() {
        return Box_count;
    }

    public List<BlockInfoTable> getBox_list() {
        return box_list;
    }

    public void setBox_count(long box_count) {
        this.Box_count = box_count;
    }

    public void setBox_list(List<BlockInfoTable> box_list) {
        this.box_list = box_list;
    }
}
