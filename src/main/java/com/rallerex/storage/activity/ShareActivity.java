/*
 * Downloads a list of files one at a time, shows a running count and a combined progress bar, then
 * hands every successfully downloaded file to a system share intent. onCreate first makes sure
 * external storage write permission is granted, asking for it when missing and starting only once
 * it is given. startDownload builds one listener that keeps the pending, success and failure
 * lists; each finished download removes its id and starts the next, so at most one request runs at
 * a time. Every request is tagged with the activity, so cancel and onDestroy can abort it. When no
 * ids remain, shareFiles sends the saved files and closes the screen.
 */
package com.rallerex.storage.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.PermissionUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity
{
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView infoText;
    /**
     * Ids to fetch, in download order; its size is the total used by the count text and the
     * progress bar.
     */
    private ArrayList<String> fileIds;

    /**
     * Aborts every OkGo request tagged with this activity, which is the single download in flight,
     * and then closes the screen without sharing anything.
     */
    public void cancel(View view)
    {
        OkGo.getInstance().cancelTag(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_activity);
        // Each id must be a decimal integer string, because it is later passed to Integer.parseInt
        // to build the download URL.
        fileIds = (ArrayList<String>)getIntent().getSerializableExtra("list");
        initViews();
        // Downloads go to external storage paths only after permission is granted; otherwise they
        // wait for onRequestPermissionsResult.
        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownload();
        }
        else {
            // Request code 1 is the value checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        }
    }

    /**
     * Arguments fill the format string in this order: processed, total, succeeded, failed; for
     * example 2 successes and 1 failure out of 5 gives 3, 5, 2, 1.
     */
    private void updateCountText(int success, int fail, int count)
    {
        infoText.setText(String.format(getString(R.string.file_download_count_for_share), success + fail,
                count, success, fail));
    }

    private void updateSizeText(long cur, long total)
    {
        progressText.setText(FileUtil.formatSize(this, cur) + "/" +
                FileUtil.formatSize(this, total));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops a download that is still running when the screen goes away.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only a grant of the first requested permission starts the downloads; a denial shows a
        // toast and leaves the screen open with nothing downloading.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            startDownload();
        }
        else
        {
            Toast.makeText(this, getString(R.string.error_read_storage_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    private void startDownload()
    {
        // This working copy is drained as files finish. fileIds is left whole because its
        // size is the total for the count text and the progress bar maximum.
        final List<String> pendingIds = new ArrayList<>(fileIds);
        final List<String> successes = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        // With an empty list nothing is downloaded and shareFiles is never called, so the screen
        // stays open at 0 of 0.
        if (pendingIds.size() > 0) {
            // The chain always starts at the head of the pending list; each callback removes its
            // own id and starts the new head, so the downloads run one after another.
            final String fileId = pendingIds.get(0);
            downloadImage(ApiUrls.getDownloadFileUrl(this,
                    Integer.parseInt(fileId)), fileId, new DownloadListener()
                    {
                        @Override
                        public void onSuccess(String id, String saveFileName)
                        {
                            // remove(Object) drops the first equal string, which is the head just
                            // downloaded, so a duplicate id later in the list is still fetched
                            // again.
                            pendingIds.remove(id);
                            successes.add(saveFileName);
                            updateCountText(successes.size(), failures.size(),
                                    fileIds.size());
                            // Passing zeros drops the finished file's partial share and leaves the
                            // bar at exactly the completed count.
                            updateProgress(0, 0);
                            // Sharing happens only after the last id has either succeeded or
                            // failed.
                            if (pendingIds.isEmpty()) {
                                shareFiles(successes);
                            }
                            else {
                                String nextId = pendingIds.get(0);
                                // The same listener is reused, so the success and failure lists
                                // keep growing across the whole chain.
                                ShareActivity.this.downloadImage(ApiUrls.getDownloadFileUrl(ShareActivity.this,
                                        Integer.parseInt(nextId)), nextId, this);
                            }
                        }

                        @Override
                        public void onProgress(String id, long cur, long total)
                        {
                            updateProgress(cur, total);
                            updateSizeText(cur, total);
                        }

                        // Each file counts for 100 steps. For example, with 3 files, 1 done and
                        // the current one at 50 of 100 bytes, progress is 1.5 × 100 = 150 out of a
                        // maximum of 300.
                        private void updateProgress(long cur, long total)
                        {
                            float curFileProgress = cur > 0 && total > 0 ? cur / (total * 1.0f) : 0;  // 当前文件下载进度[0-1]
                            float totalProgress = successes.size() + failures.size() + curFileProgress; // 总进度[0-n]
                            int p = (int)(totalProgress * 100);
                            // The maximum is set again on every update, so it always tracks the
                            // number of requested ids.
                            progressBar.setMax(fileIds.size() * 100);
                            progressBar.setProgress(p);
                        }

                        @Override
                        public void onFailure(String id, String saveFileName)
                        {
                            pendingIds.remove(id);
                            // Failures store the id rather than a path; only their count is used,
                            // for the text and the progress.
                            failures.add(id);
                            updateCountText(successes.size(), failures.size(),
                                    fileIds.size());
                            updateProgress(0, 0);
                            if (pendingIds.isEmpty()) {
                                shareFiles(successes);
                            }
                            else {
                                String nextId = pendingIds.get(0);
                                ShareActivity.this.downloadImage(ApiUrls.getDownloadFileUrl(ShareActivity.this,
                                        Integer.parseInt(nextId)), nextId, this);
                            }
                        }
                    });
        }
    }

    private void initViews()
    {
        progressText = findViewById(R.id.tv_progress);
        progressText.setText("0kb/0kb");
        progressBar = findViewById(R.id.pb);
        infoText = findViewById(R.id.tv_info);
        infoText.setText(String.format(getString(R.string.file_download_count_for_share),
                0, fileIds.size(), 0, 0));
        progressBar.setProgress(0);
    }

    /**
     * Saves the response into an "images" folder under the app cache and turns OkGo's progress,
     * success and error callbacks into DownloadListener calls for this id.
     */
    private void downloadImage(String url, final String fileId, final DownloadListener downloadListener)
    {
        OkGo.<File>get(url).tag(this).execute(
                new FileCallback(
                        new File(getCacheDir(), "images").getAbsolutePath(), null)
                {

                    @Override
                    public void downloadProgress(Progress progress)
                    {
                        downloadListener.onProgress(fileId, progress.currentSize, progress.totalSize);
                    }

                    @Override
                    public void onSuccess(Response<File> response)
                    {
                        // The absolute path of the saved file becomes one entry of the success
                        // list, which shareFiles turns into content URIs.
                        downloadListener.onSuccess(fileId, response.body().getAbsolutePath());
                    }

                    @Override
                    public void onError(Response<File> response)
                    {
                        downloadListener.onFailure(fileId, "下载失败");
                    }
                });
    }

    private void shareFiles(final List<String> successes)
    {
        // When every download failed, it returns before finish(), so the screen stays open showing
        // the failure count.
        if (successes.isEmpty()) {
            return;
        }
        try {
            final ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (String path : successes) {
                // getUriForFile throws when the file lies outside the paths configured for that
                // provider authority; the catch below then skips sharing but still closes the
                // screen.
                imageUris.add(FileProvider.getUriForFile(this,
                        "cn.backpal.share.fileprovider", new File(path)));
            }
            Intent intent;
            // One file is sent as a single stream with ACTION_SEND; two or more go as a list with
            // ACTION_SEND_MULTIPLE.
            if (imageUris.size() > 1) {
                intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
            else {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
            intent.setType("image/*");

            startActivityForResult(intent, 0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The screen closes right after launching the share, whether or not the intent started.
        finish();
    }

    /**
     * Per-file download callbacks keyed by id. On success the second argument is the saved file's
     * absolute path; on failure it is a fixed message.
     */
    public interface DownloadListener
    {
        void onSuccess(String id, String saveFileName);

        void onProgress(String id, long cur, long total);

        void onFailure(String id, String saveFileName);
    }
}
