package com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.adapter.PictureGridAdapter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the box's photos and videos to pick from; confirm adds the picked ones to the album of
 * extra "id" (titled with extra "name") and returns RESULT_OK.
 */
public class AddPicture2ThisAlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_picture_to_this_album);
        final String albumId = "" + getIntent().getIntExtra("id", -1);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        final List<FileBean> photos = StorageDatabase.getInstance().getRecentMedia(0, Integer.MAX_VALUE);
        final Set<Integer> selectedIds = new LinkedHashSet<>();
        final PictureGridAdapter adapter = new PictureGridAdapter(photos, this);
        GridView gridView = findViewById(R.id.gv);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            FileBean photo = photos.get(position);
            photo.setFlag(!photo.isFlag());
            if (photo.isFlag()) {
                selectedIds.add(photo.getFileId());
            } else {
                selectedIds.remove(photo.getFileId());
            }
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (selectedIds.isEmpty()) {
                showToast(R.string.error_must_select_item);
                return;
            }
            AddPicture2OthreAlbumActivity.addToAlbum(this, albumId, selectedIds);
        });
    }
}
