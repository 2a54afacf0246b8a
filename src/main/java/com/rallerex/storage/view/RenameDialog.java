/*
 * An alert dialog for renaming one file. It shows a text field filled with the file's current name
 * and the cursor at the end. Confirm passes the file and the typed text to the listener, and any
 * click on either button closes the dialog.
 */
package com.rallerex.storage.view;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;

/**
 * Renaming File
 */
public class RenameDialog extends AlertDialog implements View.OnClickListener {
    private TextView confirmButton;
    private TextView cancelButton;
    private EditText nameInput;
    private RenameListener listener;
    private FileBean file;

    public RenameDialog(@NonNull Context context, FileBean file) {
        super(context);
        this.file = file;
        this.initViews();
    }

    /**
     * The file passed to the constructor must be non-null with a name, because this runs during
     * construction. setSelection at the name's length puts the cursor after the last character,
     * for example at 5 for "a.txt".
     */
    private void initViews() {
        final View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_file_rename, null, false);
        this.setView(view);

        this.confirmButton = view.findViewById(R.id.tv_confirm);
        this.cancelButton = view.findViewById(R.id.tv_cancel);
        this.nameInput = view.findViewById(R.id.et_name);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.nameInput.setText(this.file.getFileName());
        this.nameInput.setSelection(this.file.getFileName().length());
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    /**
     * The typed text is passed on without any check, so it may be empty or equal to the old name.
     * dismiss runs for every click, including confirm when no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v == this.confirmButton) {
            if (this.listener != null) {
                this.listener.onRename(this.file, this.nameInput.getText().toString());
            }
        } else if (v == this.cancelButton) {
        }
        this.dismiss();
    }

    public interface RenameListener {
        void onRename(FileBean fileBean, String newFileName);
    }
}
