package com.rallerex.storage.fragment;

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
import com.rallerex.storage.activity.login.bindingProcess.CheckProNewHddActivity;
import com.rallerex.storage.bean.HardDiskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The disks picked on CheckProNewHddActivity, to be checked once more before they are formatted
 * (two confirmations, as the screen's own format button asks).
 */
public class HardDiskCheckFragment extends Fragment {

    public static HardDiskCheckFragment newInstance(List<HardDiskBean> disks) {
        HardDiskCheckFragment fragment = new HardDiskCheckFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("disks", new ArrayList<>(disks));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_list, container, false);
        List<HardDiskBean> disks = getArguments().getParcelableArrayList("disks");
        List<String> labels = new ArrayList<>();
        for (HardDiskBean disk : disks) {
            labels.add(disk.getModel_number() + "  " + disk.getDev_node() + "  " + disk.getDisk_size());
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.init_new_hdd);
        ((ListView) view.findViewById(R.id.lv)).setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            CheckProNewHddActivity activity = (CheckProNewHddActivity) getActivity();
            activity.showCleanDialog(() -> activity.startInitHardDisks(disks.get(0).getPartition() ? 3 : 1, disks));
        });
        return view;
    }
}
