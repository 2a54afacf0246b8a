package com.rallerex.storage.fragment.disk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.bindingProcess.CheckHddSocketActivity;
import com.rallerex.storage.bean.cHardDiskBean.FileSystemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The file systems to format the ticked disks with (CheckHddSocketActivity); the one chosen
 * becomes the screen's selectedFileSystem and the format starts.
 */
public class FileSystemFragment extends Fragment {

    public static FileSystemFragment newInstance(List<FileSystemBean> fileSystems) {
        FileSystemFragment fragment = new FileSystemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("fileSystems", new ArrayList<>(fileSystems));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_list, container, false);
        List<FileSystemBean> fileSystems = getArguments().getParcelableArrayList("fileSystems");
        List<String> labels = new ArrayList<>();
        int checked = 0;
        for (int i = 0; i < fileSystems.size(); i++) {
            labels.add(fileSystems.get(i).getUpperName() + "\n" + fileSystems.get(i).getExplain());
            if (fileSystems.get(i).isFlag()) {
                checked = i;
            }
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.select_file_system);
        ListView list = view.findViewById(R.id.lv);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(checked, true);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            CheckHddSocketActivity activity = (CheckHddSocketActivity) getActivity();
            activity.selectedFileSystem = fileSystems.get(list.getCheckedItemPosition());
            activity.formatHardDisk();
        });
        return view;
    }
}
