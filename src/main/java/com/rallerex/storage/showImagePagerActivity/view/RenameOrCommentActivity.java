/*
 * Edits one text value of a file, its name or its comment, and posts it to the server. Callers
 * build the intent with createIntent, and initViews reads the file, title and starting text from
 * it. The action bar's right button shows a loading dialog and chooses submitComment or
 * submitRename by comparing the title with the comment label. Network callbacks post UI work
 * through a Handler: success returns the typed text as new_value with RESULT_OK, and failure
 * closes the dialog and shows an error.
 */
package com.rallerex.storage.showImagePagerActivity.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.view.CustomActionBar;
import com.rallerex.storage.view.LoadingDialog;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class RenameOrCommentActivity extends BaseActivity {
    private CustomActionBar actionBar;
    private FileBean file;
    private LoadingDialog loadingDialog;

    private String title;
    private String value;

    private AppCompatEditText editText;

    /**
     * Created together with the activity on the main thread, so it is bound to the main looper;
     * the network callbacks use it to reach the views.
     */
    private Handler handler = new Handler();
    /**
     * Packs the three extras that initViews reads. The title also picks the request: only a title
     * equal to the comment label saves a comment, and any other title sends a rename.
     */
    public static Intent createIntent(Context context,  FileBean fileBean, String title, String value){
        Intent intent = new Intent(context,RenameOrCommentActivity.class);
        intent.putExtra("FILE_BEAN",fileBean)
                .putExtra("TITLE",title)
                .putExtra("VALUE",value);
        return intent;
    }

    private void initViews(){
        loadingDialog = DialogFactory.createCustomDialog(this);
        actionBar = findViewById(R.id.action_bar);
        file = (FileBean) getIntent().getSerializableExtra("FILE_BEAN");
        title = getIntent().getStringExtra("TITLE");
        value = getIntent().getStringExtra("VALUE");

        actionBar.setTitle(title);
        editText = findViewById(R.id.et);
        editText.setText(value);
        // Puts the cursor after the existing text.
        editText.setSelection(editText.getText().length());

        actionBar.setRightTextViewClickListener(v -> {
            loadingDialog.show();
            if(actionBar.getTitle().equals(getString(R.string.file_comments))){
                submitComment();
            }else {
                submitRename();
            }
        });
    }

    private void submitComment() {
        // Form fields file_id and comment; the id is turned into a string by concatenation.
        FormBody body = new FormBody.Builder()
                .add("file_id",""+file.getFileId())
                .add("comment",editText.getText().toString())
                .build();
        Request request = new Request.Builder().url(ApiUrls.getCommentUrl(null, null))
                .post(body).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                handler.post(()->{
                    loadingDialog.dismiss();
                    Toast.makeText(RenameOrCommentActivity.this,R.string.net_err,Toast.LENGTH_SHORT).show();
                });
            }
            @Override
            public void onResponse(Call call, Response response) {
                // FSResponse reads the HTTP response; only its success flag decides between
                // finishing and showing the server error code.
                FSResponse fsResponse = FSResponse.wrap(response);
                if(fsResponse.isSuccessfully()){
                    // Posted to the handler, so the dialog, setResult and finish run on the main
                    // thread.
                    handler.post(RenameOrCommentActivity.this::finishWithResult);
                }else {
                    handler.post(()->{
                        loadingDialog.dismiss();
                        ErrorHandler.handleErrorMessage(RenameOrCommentActivity.this,
                                new ErrorHandler.ErrorMessage(fsResponse.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER));
                    });
                }
            }
        });
    }

    /**
     * Same flow as submitComment, sending the typed text as new_name.
     */
    private void submitRename() {
        FormBody body = new FormBody.Builder()
                .add("file_id",""+file.getFileId())
                .add("new_name",editText.getText().toString())
                .build();
        Request request = new Request.Builder().url(ApiUrls.getRenameFileUrl(null, null))
                .post(body).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                handler.post(()->{
                    loadingDialog.dismiss();
                    Toast.makeText(RenameOrCommentActivity.this,R.string.net_err,Toast.LENGTH_SHORT).show();
                });
            }
            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fsResponse = FSResponse.wrap(response);
                if(fsResponse.isSuccessfully()){
                    handler.post(RenameOrCommentActivity.this::finishWithResult);
                }else {
                    handler.post(()->{
                        loadingDialog.dismiss();
                        ErrorHandler.handleErrorMessage(RenameOrCommentActivity.this,
                                new ErrorHandler.ErrorMessage(fsResponse.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER));
                    });
                }
            }
        });
    }

    /**
     * Reads the editor again, so the caller gets its text at finish time under new_value.
     */
    private void finishWithResult(){
        loadingDialog.dismiss();
        Intent intent = new Intent();
        String input = editText.getText().toString();
        LogUtil.debug(input);
        intent.putExtra("new_value",input);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_or_comment);
        initViews();
    }
}
