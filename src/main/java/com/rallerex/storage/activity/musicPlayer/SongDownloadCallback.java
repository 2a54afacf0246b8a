package com.rallerex.storage.activity.musicPlayer;

import com.rallerex.storage.util.IoUtil;
import com.rallerex.storage.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A song MusicService could not stream, downloaded into the download folder: once saved it plays
 * from there (message 0); a failed download only ends the loading.
 */
class SongDownloadCallback implements Callback {
    private final MusicService service;
    private final File file;

    SongDownloadCallback(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.debug("song download failed: " + e.getMessage());
        service.callback.setLoading(false);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
        service.handler.sendEmptyMessage(0);
    }
}
