package com.rallerex.storage.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of the "more" actions for one file (details, rename, copy, encrypted backup) or for
 * several (copy, encrypted backup). The backup row turns the encrypted backup off when every file
 * already has one and on otherwise.
 */
public class FileActionDialog {
    private final Dialog dialog;
    private final List<FileBean> files;
    private final FileBean file;
    private ActionListener listener;

    public FileActionDialog(Activity activity, FileBean file) {
        this(activity, single(file), file);
    }

    public FileActionDialog(Activity activity, List<FileBean> files) {
        this(activity, files, null);
    }

    private static List<FileBean> single(FileBean file) {
        List<FileBean> list = new ArrayList<>();
        list.add(file);
        return list;
    }

    private FileActionDialog(Activity activity, List<FileBean> files, FileBean file) {
        this.files = files;
        this.file = file;
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View moreView = LayoutInflater.from(activity).inflate(R.layout.file_more_dialog, null);
        TextView moreInfoView = moreView.findViewById(R.id.tv_moreinfo);
        TextView renameView = moreView.findViewById(R.id.tv_rename);
        TextView copyView = moreView.findViewById(R.id.tv_copy);
        TextView encryptBackupView = moreView.findViewById(R.id.tv_encrypt_backup);
        moreInfoView.setVisibility(file == null ? View.GONE : View.VISIBLE);
        renameView.setVisibility(file == null ? View.GONE : View.VISIBLE);

        boolean encrypted = !files.isEmpty();
        for (FileBean f : files) {
            if (!f.isNeedBackup() && f.getBackupStatus() != 1) {
                encrypted = false;
            }
        }
        final boolean removeBackup = encrypted;
        encryptBackupView.setText(removeBackup ? R.string.file_un_encrypt_backup : R.string.file_encrypt_backup);
        encryptBackupView.setTextColor(ContextCompat.getColor(activity, removeBackup ? R.color.red_error : R.color.blue));

        moreInfoView.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onMoreInfo(this.file);
            }
        });
        renameView.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onRename(this.file);
            }
        });
        copyView.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                if (this.file != null) {
                    listener.onCopyItem(this.file);
                } else {
                    listener.onCopy(this.files);
                }
            }
        });
        encryptBackupView.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onEncryptBackup(this.files, removeBackup);
            }
        });
        moreView.findViewById(R.id.tv_cancel2).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(moreView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = 20;
            window.setAttributes(lp);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public interface ActionListener {
        void onMoreInfo(FileBean file);

        void onCopy(List<FileBean> list);

        /** isEncrypted true asks to remove the encrypted backup, false to make one. */
        void onEncryptBackup(List<FileBean> list, boolean isEncrypted);

        void onRename(FileBean file);

        void onCopyItem(FileBean file);
    }
}
