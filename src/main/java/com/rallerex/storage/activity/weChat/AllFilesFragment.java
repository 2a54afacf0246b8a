package com.rallerex.storage.activity.weChat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The WeChat files not yet on the box; ticking one selects it for upload.
 */
public class AllFilesFragment extends BaseFileFragment {

    @Override
    int rowLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener((parent, row, position, id) -> {
            WeChatUploadingMainActivity activity = (WeChatUploadingMainActivity) getActivity();
            if (list.isItemChecked(position)) {
                activity.selectFile(files.get(position));
            } else {
                activity.deselectFile(files.get(position));
            }
        });
        return view;
    }
}
