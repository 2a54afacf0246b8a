package com.rallerex.storage.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

/**
 * Bottom sheet that asks before files are deleted; the delete button names how many.
 */
public class DeleteConfirmDialog {
    private final Dialog dialog;
    private final List<FileBean> files;
    private DeleteListener listener;

    public DeleteConfirmDialog(Activity activity, List<FileBean> files) {
        this.files = files;
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.photo_delete_dialog, null);
        TextView deleteButton = contentView.findViewById(R.id.tv_delete);
        deleteButton.setText(String.format(activity.getString(R.string.file_delete_count), files.size()));
        deleteButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm(this.files);
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = 20;
            window.setAttributes(lp);
        }
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public interface DeleteListener {
        void onConfirm(List<FileBean> list);
    }
}
