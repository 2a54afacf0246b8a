package com.rallerex.storage.activity.weChat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallerex.storage.core.backup.local.bean.BackupFileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of WeChatUploadingMainActivity: WeChat files of one backup status, by name.
 */
public class BaseFileFragment extends Fragment {
    final List<BackupFileBean> files = new ArrayList<>();
    ListView list;

    /** The files of the given backup status out of all WeChat files. */
    BaseFileFragment withFiles(List<BackupFileBean> all, int backupStatus) {
        for (BackupFileBean file : all) {
            if (file.getBackupStatus() == backupStatus) {
                files.add(file);
            }
        }
        return this;
    }

    int rowLayout() {
        return android.R.layout.simple_list_item_1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (BackupFileBean file : files) {
            names.add(file.getFileName());
        }
        list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), rowLayout(), names));
        return list;
    }
}
