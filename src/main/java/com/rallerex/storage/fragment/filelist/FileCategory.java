/*
 * Lists the categories a file list can be shown by, each carrying a string resource id for its
 * display label, which getLabelResId returns.
 */
package com.rallerex.storage.fragment.filelist;

import com.rallerex.storage.R;

public enum FileCategory {
    ALL(R.string.transmission_all),
    PHOTO(R.string.file_category_picture),
    VIDEO(R.string.file_category_video),
    AUDIO(R.string.file_category_audio),
    DOCUMENT(R.string.file_category_document),
    OTHERS(R.string.file_category_other);

    private int labelResId;
    FileCategory(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
