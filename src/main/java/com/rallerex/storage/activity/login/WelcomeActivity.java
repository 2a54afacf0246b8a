/*
 * Shows the welcome screen and decides whether to skip straight to the main screen. At creation, a
 * stored session id other than "unknown" leads to openMainIfBound. That method opens MainActivity
 * only when a box info object is in the file store; otherwise the screen stays up with its login,
 * register and privacy actions. A granted permission result with request code 2 runs the same
 * check. Back must be pressed twice within about two seconds to exit the process.
 */
package com.rallerex.storage.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.WebViewActivity;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 欢迎页
 * 跳转至登录页或者首页
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * True for two seconds after a first back press; a background thread clears it.
     */
    private boolean exitConfirmPending;
    private TextView privacyText;

    /**
     * Opens the privacy page in WebViewActivity, titled with the login_protocol string.
     */
    private void initPrivacyLink() {
        privacyText = findViewById(R.id.tv_privacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebViewActivity.newIntent(WelcomeActivity.this
                        , ApiUrls.getPrivacyUrl()
                        , getString(R.string.login_protocol));
                startActivity(intent);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so its exit button, which finishes the activity, is the only
     * way to close it.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.error_read_storage_permission_denied)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Does nothing when no box info is stored, which leaves the welcome screen visible.
     */
    private void openMainIfBound() {
        BoxInfoBean boxInfo = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
        if (boxInfo != null) {
            LogUtil.debug(boxInfo);
            startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
            finish();
        }
    }

    /**
     * Launches LoginBaseActivity with request code 0 and finishes this screen at once.
     */
    public void login(View view) {
        startActivityForResult(new Intent(this, LoginBaseActivity.class), 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result closes the welcome screen, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets the flag. A second press before the sleeping
        // thread clears it finishes the activity and calls System.exit(0), which ends the whole
        // process.
        if (!exitConfirmPending) {
            Toast.makeText(this, R.string.global_back_to_exit, Toast.LENGTH_SHORT).show();
            exitConfirmPending = true;
            new Thread(() -> {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Cleared in finally, so even an interrupted sleep brings back the
                    // single-press toast.
                    exitConfirmPending = false;
                }
            }).start();
            return;
        }
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welome);

        initPrivacyLink();

        String sessionId = AppPrefs.getSessionId(this);
        // The stored value is dereferenced directly; "unknown" is read as no saved session.
        if (!sessionId.equals("unknown")) {
            openMainIfBound();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 with a granted first result counts. Any other code, an empty result
        // or a denial shows the toast and the exit dialog.
        if (requestCode == 2 &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openMainIfBound();
        } else {
            Toast.makeText(this, R.string.error_read_storage_permission_denied, Toast.LENGTH_SHORT).show();
            showPermissionDeniedDialog();
        }
    }

    /**
     * Opens RegisteredActivity through startActivitySafely and closes this screen.
     */
    public void registered(View view) {
        startActivitySafely(this, RegisteredActivity.class);
        finish();
    }

}
