/*
 * Pairs a header string with a FileBean, and equality looks only at the wrapped FileBean.
 */
package com.rallerex.storage.bean;

import com.rallerex.storage.fragment.filelist.model.FileBean;

public class T_FileBeanHeaderWrapper {
    private String header;
    private FileBean real;

    public T_FileBeanHeaderWrapper(String header, FileBean real) {

        this.header = header;
        this.real = real;
    }

    @Override
    public boolean equals(Object obj) {

        // Another wrapper or a bare FileBean counts as equal when it equals real, so the header
        // never affects the result; any other object falls back to identity.
        if (obj instanceof T_FileBeanHeaderWrapper) {
            T_FileBeanHeaderWrapper other = (T_FileBeanHeaderWrapper)obj;
            return real.equals(other.getReal());
        } else if (obj instanceof FileBean) {
            return ((FileBean)obj).equals(real);
        }
        return super.equals(obj);
    }

    public String getHeader() {
        return header;
    }

    public FileBean getReal() {
        return real;
    }
}
