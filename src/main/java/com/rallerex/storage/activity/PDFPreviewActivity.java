/*
 * Shows a PDF for the FileBean passed as bean in the intent. onCreate shows a non-cancelable
 * loading dialog and calls fetchPdf. fetchPdf needs write permission and then either loads an
 * existing copy in the download folder or downloads the file there with OkHttp before loading it
 * into the PDFView. The dialog is dismissed when the view reports loading complete, when the
 * download fails, or when permission is denied. pdfFile is set in fetchPdf and shared with the
 * download callback and saveDownloadedPdf.
 */
package com.rallerex.storage.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.IoUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.PermissionDialog;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.view.CustomActionBar;
import com.rallerex.storage.view.LoadingDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

//浏览PDF文件
public class PDFPreviewActivity extends BaseActivity {
    private PDFView pdfView;
    private LoadingDialog loadingDialog;
    private TextView pagerText;
    private CustomActionBar actionBar;
    private FileBean fileBean;
    /**
     * Target path in the download folder; fetchPdf must set it before saveDownloadedPdf or loadPdf
     * use it.
     */
    File pdfFile;

    /**
     * Called on the main thread; the loading dialog stays up until the view's load-complete
     * callback.
     */
    private void loadPdf(File file) {
        LogUtil.debug(file.getAbsolutePath());
        pdfView.setFitsSystemWindows(true);
        pdfView.setFocusableInTouchMode(false);
        pdfView.fromFile(file)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        loadingDialog.dismiss();
                    }
                })
                .defaultPage(1)
                .load();
    }

    /**
     * Writes only when the file is absent, so an existing copy is kept. An error status or an
     * IOException reaches the caller, a partial file is removed, and the streams are always closed.
     */
    private void saveDownloadedPdf(Response response) throws IOException {
        // The body is never read on this path, so the response is closed here before throwing.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response.code());
        }
        final InputStream in = response.body().byteStream();
        try {
            // An existing file is left untouched, and only the input is closed.
            if (!pdfFile.exists()) {
                FileOutputStream out =
                        new FileOutputStream(pdfFile);
                // Stays false if reading or writing throws, so the finally block deletes the
                // partial file after closing it.
                boolean complete = false;
                try {
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    complete = true;
                } finally {
                    IoUtil.closeQuietly(out);
                    if (!complete) {
                        pdfFile.delete();
                    }
                }
            }
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    //download pdf file
    private void fetchPdf() {
        // Without permission the dialog asks for request code 2 and the method returns with the
        // loading dialog still shown; onRequestPermissionsResult calls fetchPdf again on grant.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionDialog.showPermissionDialog(2, this,
                    () -> ActivityCompat
                            .requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2));
            return;
        }
        // Named with toSafeFileName in the download folder, the same scheme MusicPlayerActivity
        // uses, so a file already saved there is reused.
        pdfFile = new File(AppPrefs.getDownloadPath(this),
                FileUtil.toSafeFileName(fileBean.getFileName()));
        LogUtil.debug(ApiUrls.getDownloadFileUrl(this, fileBean.getFileId()));
        if (pdfFile.exists()) {
            loadPdf(pdfFile);
        } else {
            final Request request = new Request.Builder()
                    .url(ApiUrls.getDownloadFileUrl(this, fileBean.getFileId()))
                    .build();
            HttpUtil.enqueue(request, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Runs off the main thread, so the dismiss is posted; no message is
                            // shown for the failure.
                            runOnUiThread(() -> loadingDialog.dismiss());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Errors from saving go to onFailure, and on success the view is
                            // loaded on the main thread.
                            try {
                                saveDownloadedPdf(response);
                            } catch (IOException e) {
                                onFailure(call, e);
                                return;
                            }
                            runOnUiThread(() -> loadPdf(pdfFile));
                        }
                    }
            );
        }
    }

    //layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfpreview);

        pdfView = findViewById(R.id.pdf_view);
        actionBar = findViewById(R.id.action_bar);
        loadingDialog = DialogFactory.createCustomDialog(this);
        // The user cannot dismiss the dialog, so it stays until loading ends, the download fails
        // or permission is denied.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        pagerText = findViewById(R.id.tv_pager);
        // The caller must supply bean; its name becomes the action bar title.
        fileBean = (FileBean) getIntent().getSerializableExtra("bean");
        actionBar.setTitle(fileBean.getFileName());
        fetchPdf();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 2 matches fetchPdf's request; an empty result leaves the dialog showing.
        if (requestCode == 2) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchPdf();
                } else {
                    showToast(R.string.error_read_storage_permission_denied);
                    loadingDialog.dismiss();
                }
            }
        }
    }
}
