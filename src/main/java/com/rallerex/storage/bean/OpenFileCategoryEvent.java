/*
 * Wraps one FileCategory as an event object whose public final type field is its whole payload.
 */
package com.rallerex.storage.bean;

import com.rallerex.storage.fragment.filelist.FileCategory;

/**
 * Open file category event
 */
public class OpenFileCategoryEvent {
    public final FileCategory type;

    public OpenFileCategoryEvent(FileCategory type) {
        this.type = type;
    }
}
