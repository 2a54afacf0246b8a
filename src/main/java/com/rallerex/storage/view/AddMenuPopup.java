package com.rallerex.storage.view;

import android.app.Activity;

import com.rallerex.storage.R;

/**
 * The "add" menu of the file list: upload from the album, new folder, upload a local file.
 */
public class AddMenuPopup extends MenuPopupWindow {
    private AddMenuListener listener;

    public AddMenuPopup(Activity activity) {
        super(activity, new String[]{activity.getString(R.string.file_add_from_album),
                activity.getString(R.string.file_create_folder), activity.getString(R.string.file_add_local_file)});
        setItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (listener == null) {
                return;
            }
            if (position == 0) {
                listener.onAlbumClick();
            } else if (position == 1) {
                listener.onCreateFolderClick();
            } else {
                listener.onUploadClick();
            }
        });
    }

    public void setListener(AddMenuListener listener) {
        this.listener = listener;
    }

    public interface AddMenuListener {
        void onAlbumClick();

        void onCreateFolderClick();

        void onUploadClick();
    }
}
