package com.rallerex.storage.view;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.storage.R;

/**
 * Asks for the name of a new folder; the default name comes preselected so typing replaces it.
 */
public class NewFolderDialog {
    private final Activity activity;
    private OnNameEnteredListener listener;

    public NewFolderDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnNameEnteredListener(OnNameEnteredListener listener) {
        this.listener = listener;
    }

    /** An empty name is refused with a toast and nothing is reported. */
    public void show() {
        final EditText input = new EditText(activity);
        input.setMaxLines(1);
        input.setText(R.string.file_create_folder);
        input.setSelection(0, input.getText().length());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.file_create_folder)
                .setView(input)
                .setNegativeButton(R.string.global_cancel, null)
                .setPositiveButton(R.string.global_confirm, (dialog, which) -> {
                    String name = input.getText().toString();
                    if (name.isEmpty()) {
                        Toast.makeText(activity, R.string.picture_album_name_is_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (listener != null) {
                        listener.onNameEntered(name);
                    }
                })
                .show();
    }

    public interface OnNameEnteredListener {
        void onNameEntered(String name);
    }
}
