/*
 * Shows the contents of a remote text file in a text view. The file described by the FileBean
 * extra is first looked up under the app's download path by file name. If it is missing, it is
 * fetched over HTTP and written to that path, and then read. A loading dialog stays up until the
 * text is shown or an error closes it. Storage write permission is checked before either path, and
 * the load is retried once it is granted.
 */
package com.rallerex.storage.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.IoUtil;
import com.rallerex.storage.util.PermissionDialog;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.view.LoadingDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class TxtReaderActivity extends BaseActivity
{

    private TextView titleText;
    private LoadingDialog loadingDialog;
    private FileBean bean;
    /**
     * Local copy of the file; set only after the permission check passes, and used by both
     * saveResponse and showText.
     */
    private File cacheFile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_reader);
        // Supplies the file name that names the local copy and the file id that builds the
        // download URL.
        bean = (FileBean)getIntent().getSerializableExtra("bean");
        titleText = findViewById(R.id.tv_title);
        loadingDialog = DialogFactory.createCustomDialog(this);
        loadingDialog.show();
        loadFile();
    }

    /**
     * Streams the response body to cacheFile in 2 KB chunks. Any failure during the copy deletes
     * the partial file so that a later open does not take it as a complete cached copy.
     */
    private void saveResponse(Response response) throws IOException
    {
        final InputStream is = response.body().byteStream();
        // An existing file is kept as is and the body is not written.
        if (!cacheFile.exists()) {
            FileOutputStream outputStream = null;
            boolean complete = false;
            try {
                outputStream = new FileOutputStream(cacheFile);
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                complete = true;
            } finally {
                IoUtil.close(outputStream);
                IoUtil.close(is);
                // complete is set only after the final flush, so an exception anywhere in the copy
                // removes the file.
                if (!complete) {
                    cacheFile.delete();
                }
            }
        }
    }

    private void loadFile()
    {
        // The rationale dialog is shown first, and its confirm action requests the permission with
        // code 2, which onRequestPermissionsResult matches.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionDialog.showPermissionDialog(2, this, () -> {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
            });
        }
        else {
            // The file name alone decides the cache hit, so an existing file with the same name is
            // shown without downloading.
            cacheFile = new File(AppPrefs.getDownloadPath(this), bean.getFileName());
            if (cacheFile.exists()) {
                showText();
            }
            else {
                Request request = new Request.Builder().url(
                        ApiUrls.getDownloadFileUrl(this, bean.getFileId())).build();
                // OkHttp callbacks run off the main thread, so all UI work below is posted with
                // runOnUiThread.
                HttpUtil.enqueue(request, new Callback()
                {
                    @Override
                    public void onFailure(final Call call, IOException e)
                    {
                        runOnUiThread(() -> {
                            loadingDialog.dismiss();
                            Toast.makeText(TxtReaderActivity.this, R.string.net_err, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // A non-2xx status closes the response and reuses onFailure, so the user
                        // sees the same network error toast as for a transport failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        try {
                            saveResponse(response);
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        // On this path the file is read on the network callback thread; on the
                        // cached path showText runs on the caller's thread.
                        showText();
                    }
                });
            }
        }
    }

    /**
     * Reads the whole file line by line into one buffer and posts it to the text view together
     * with dismissing the dialog.
     */
    private void showText()
    {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cacheFile));
            final StringBuffer text = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine drops the line terminator, so it is added back here
                text.append(line.replace("\r\n", "\n")).append('\n');
            }
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingDialog.dismiss();
                    titleText.setText(text);
                }
            });
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            // A read error dismisses the dialog, closes the screen and shows a short message.
            this.runOnUiThread(() -> {
                loadingDialog.dismiss();
                finish();
                Toast.makeText(TxtReaderActivity.this, "不支持大文件显示", Toast.LENGTH_SHORT).show();
            });
        } finally {
            IoUtil.close(reader);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // A grant reruns loadFile, which now takes the cache or download path; a denial only shows
        // a toast.
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFile();
            }
            else {
                showToast(R.string.error_read_storage_permission_denied);
            }
        }
    }
}
