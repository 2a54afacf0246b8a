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
import com.rallerex.storage.bean.cHardDiskBean.PartitionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The box's partitions (CheckHddSocketActivity); the one chosen becomes the screen's
 * selectedPartition and is used for the box.
 */
public class PartitionFragment extends Fragment {

    public static PartitionFragment newInstance(List<PartitionBean> partitions) {
        PartitionFragment fragment = new PartitionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("partitions", new ArrayList<>(partitions));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_list, container, false);
        List<PartitionBean> partitions = getArguments().getParcelableArrayList("partitions");
        List<String> labels = new ArrayList<>();
        for (PartitionBean partition : partitions) {
            labels.add(partition.getDev_node() + "  " + partition.getFstype() + "  " + partition.getDisk_size());
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.use_selected_partition);
        ListView list = view.findViewById(R.id.lv);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(0, true);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            CheckHddSocketActivity activity = (CheckHddSocketActivity) getActivity();
            activity.selectedPartition = partitions.get(list.getCheckedItemPosition());
            activity.formatSelectedPartition();
        });
        return view;
    }
}
