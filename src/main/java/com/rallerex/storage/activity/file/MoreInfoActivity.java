/*
 * Shows detail rows for one file, first from the FileBean passed in the "bean" extra and then from
 * a fresh copy fetched from the server. onCreate fills the list with the passed bean at once and
 * calls loadFileInfo, which requests the file's info by id through the shared OkHttp client. The
 * callback runs on an OkHttp background thread, parses the response's "file_info" object, and
 * switches to the UI thread to set a new adapter. A failed request or a body that cannot be parsed
 * leaves the first listing in place.
 */
package com.rallerex.storage.activity.file;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.FileDetailAdapter;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreInfoActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private LinearLayout backLayout;
    private TextView folderNameText;
    private FileBean fileInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);
        // fileInfo must not be null, because loadFileInfo builds the request URL from its id.
        fileInfo = (FileBean) getIntent().getSerializableExtra("bean");
        listView = findViewById(R.id.lv);
        FileDetailAdapter adapter = new FileDetailAdapter(this, fileInfo);
        listView.setAdapter(adapter);
        backLayout = findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);
        folderNameText = findViewById(R.id.tv_folderName);
        // The header shows the back label, not a folder name.
        folderNameText.setText(getString(R.string.global_back));
        loadFileInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    private void loadFileInfo() {
        Request request = new Request.Builder()
                .url(ApiUrls.getFileInfoUrl(fileInfo.getFileId()))
                .build();
        HttpUtil.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the info passed in with the intent stays shown.
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread; string() consumes it, so it can be
                // read only once.
                String body = response.body().string();
                FileBean fileBean;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    fileBean = FileBean.fromJson(jsonObject.getJSONObject("file_info"));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    // A null bean marks that the parse failed, so the UI step below leaves the
                    // current adapter as it is.
                    fileBean = null;
                }
                // An effectively final copy is needed so the Runnable can capture the result.
                final FileBean loadedBean = fileBean;
                // Views may only be touched on the UI thread, and this callback is not on it.
                MoreInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadedBean != null) {
                            FileDetailAdapter adapter = new FileDetailAdapter(MoreInfoActivity.this, loadedBean);
                            listView.setAdapter(adapter);
                        }
                    }
                });
            }
        });
    }
}
