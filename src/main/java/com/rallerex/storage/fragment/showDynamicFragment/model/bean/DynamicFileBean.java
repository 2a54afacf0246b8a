/*
 * Gives dynamic-list file beans looser equality. Against another DynamicFileBean, matching file
 * ids or equal non-null local ids are enough. Against a plain FileBean, equal non-null local ids,
 * or equal size and name, are enough. hashCode stays FileBean's.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model.bean;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.io.Serializable;

public class DynamicFileBean extends FileBean implements Serializable {

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DynamicFileBean) {
            DynamicFileBean bean = (DynamicFileBean) obj;
            return bean.getFileId() == getFileId() ||
                    (getLocalId() != null && bean.getLocalId() != null && bean.getLocalId().equals(getLocalId()));
        } else if (obj instanceof FileBean) {
            FileBean bean = (FileBean) obj;
            if (getLocalId() != null && bean.getLocalId() != null && getLocalId().equals(bean.getLocalId())) {
                return true;
            }
            // getFileName() on this bean must not be null here, or equals throws
            // NullPointerException.
            return getFileSize() == bean.getFileSize() && getFileName().equals(bean.getFileName());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
