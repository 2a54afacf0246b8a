package com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.album.listener.adapter.AlbumAdapter;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lists the other albums (extra "id" is the album to leave out); a tap adds the photos of extra
 * "set" to the tapped album and returns RESULT_OK.
 */
public class AddPicture2OthreAlbumActivity extends BaseActivity {

    /**
     * Adds the files to the album; on success the activity ends with RESULT_OK, on failure it
     * stays open with a toast.
     */
    static void addToAlbum(final Activity activity, String albumId, Collection<?> fileIds) {
        FormBody body = new FormBody.Builder()
                .add("album_id", albumId)
                .add("file_id_list", Arrays.toString(fileIds.toArray()))
                .build();
        Request request = new Request.Builder().url(ApiUrls.getAddPhotoToAlbumUrl()).post(body).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> Toast.makeText(activity,
                        new ErrorHandler.ErrorMessage(e).localizedErrorString(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse resp = FSResponse.wrap(response);
                activity.runOnUiThread(() -> {
                    if (resp.isSuccessfully()) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    } else {
                        ErrorHandler.handleErrorMessage(activity,
                                new ErrorHandler.ErrorMessage(resp.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER));
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_picture_to_other_album);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        final Collection<?> fileIds = (Collection<?>) getIntent().getSerializableExtra("set");
        String currentId = "" + getIntent().getIntExtra("id", -1);
        final List<PhotoAlbum> albums = new ArrayList<>();
        for (PhotoAlbum album : StorageDatabase.getInstance().getAlbums()) {
            if (!currentId.equals(album.getAlbumId())) {
                albums.add(album);
            }
        }
        ListView listView = findViewById(R.id.lv);
        listView.setAdapter(new AlbumAdapter(this, albums, new boolean[]{false}));
        listView.setOnItemClickListener((parent, view, position, id) ->
                addToAlbum(this, albums.get(position).getAlbumId(), fileIds));
        if (albums.isEmpty()) {
            Toast.makeText(this, R.string.picture_album_none_other, Toast.LENGTH_SHORT).show();
        }
    }
}
