/*
 * Groups FileBean items under a title, with a flag for whether the whole group is selected.
 * Equality depends on the title alone, so two groups with the same title but different lists
 * compare equal, for example in contains or indexOf.
 */
package com.rallerex.storage.bean;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public class PhotoGroupBean {

    private String title; //标题
    private List<FileBean> list; //数据信息
    private boolean isSelectAll; //全部是否选中

    public PhotoGroupBean() {
    }

    public PhotoGroupBean(String title) {
        this.title = title;
    }

    public PhotoGroupBean(String title, List<FileBean> list) {
        this.title = title;
        this.list = list;
    }


    @Override
    public boolean equals(Object obj) {
        // obj is cast without a type check, so an argument of another type throws
        // ClassCastException. A null argument, or a null title on this object, throws
        // NullPointerException, while a null title on the other object returns false.
        if (getTitle().equals(((PhotoGroupBean) obj).getTitle())){
            return true;
        }
        return false;
    }

    public List<FileBean> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setList(List<FileBean> list) {
        this.list = list;
    }

    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // The list is left out; only the title and the flag are printed.
        return "PhotoGroupBean{" +
                "title='" + title + '\'' +
                ", isSelectAll=" + isSelectAll +
                '}';
    }
}
