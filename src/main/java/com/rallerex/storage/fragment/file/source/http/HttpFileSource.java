/*
 * FileLoader that lists a folder's contents from the server. loadFiles sends a GET carrying the
 * folder's file_id through HttpUtil.enqueue. In the OkHttp callback it parses the response bytes
 * with ProtocolCodec, keeps only beans whose delete status is 0, and reports them together with
 * the folder bean. Network failures and parse errors both reach onLoadFailed as a localized string
 * from ErrorHandler.
 */
package com.rallerex.storage.fragment.file.source.http;

import android.content.Context;

import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.sort.FileLoader;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ProtocolCodec;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpFileSource implements FileLoader {
    private static HttpFileSource instance;

    private Context context;

    private HttpFileSource(Context context) {
        this.context = context;
    }

    /**
     * Lazily builds one shared instance; the context from the first call is kept and later ones
     * are ignored.
     */
    public static HttpFileSource getInstance(Context context) {
        if (instance == null) {
            instance = new HttpFileSource(context);
        }
        return instance;
    }

    @Override
    public void loadFiles(final FileBean file, int offset, int limit, FileSort sort, final LoadCallback callback) {
        // Only file_id goes into the URL; offset, limit and sort do not affect the request.
        String url = ApiUrls.getListFileUrl() + "?file_id="
                + file.getFileId();
        Request request = new Request.Builder().url(url).build();

        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null callback is allowed, and the outcome is then dropped.
                if (callback != null) {
                    callback.onLoadFailed(new ErrorHandler.ErrorMessage(e).localizedErrorString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body into memory before parsing.
                byte[] decoded = response.body().bytes();
                List<FileBean> list = new ArrayList<>();
                // If parsing throws, the callback gets onLoadFailed, not onLoaded.
                try {
                    List<FileBean> fileBeans = ProtocolCodec.parseFileList(decoded);

                    for (FileBean bean : fileBeans) {
                        // Beans with any delete status other than 0 are left out; for statuses 0,
                        // 1 and 0, only two beans are returned.
                        if (bean.getDeleteStatus() == 0) {
                            list.add(bean);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    if (callback != null) {
                        // The parse exception is wrapped in an IOException so ErrorHandler can
                        // turn it into the same kind of message as a network failure.
                        callback.onLoadFailed(new ErrorHandler.ErrorMessage(new IOException(e)).localizedErrorString());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onLoaded(file, list);
                }
            }
        });
    }

    @Override
    public void loadFilesInFolder(FileCategory category, int offset, int limit, FileSort sort, LoadCallback
            callback) {

    }

    @Override
    public void loadFilesByQuery(String query, int offset, int limit, LoadCallback callback) {

    }
}
