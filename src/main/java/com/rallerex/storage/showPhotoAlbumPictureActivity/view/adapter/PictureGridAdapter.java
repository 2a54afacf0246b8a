package com.rallerex.storage.showPhotoAlbumPictureActivity.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.storage.R;
import com.rallerex.storage.adapter.PhotoAdapter;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

/**
 * The photo grid with a check mark on every picture whose flag is set.
 */
public class PictureGridAdapter extends PhotoAdapter {

    public PictureGridAdapter(List<FileBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        FileBean item = (FileBean) getItem(position);
        view.findViewById(R.id.flag).setVisibility(item.isFlag() ? View.VISIBLE : View.GONE);
        return view;
    }
}
