/*
 * Settings screen that shows the image disk cache size and offers account settings, cache
 * clearing, an about page and logout. Row clicks go through one onClick switch, while the quit
 * button and the about row use lambdas. Logout broadcasts "closeAll", then clears cached beans,
 * the database and the session id before opening the welcome screen. The quit dialog is the only
 * way to reach logout.
 */
package com.rallerex.storage.activity.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.activity.me.MeSetting.MeAboutBkbActivity;
import com.rallerex.storage.activity.me.MeSetting.MeAccountAndSecureActivity;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.util.ObjectFileStore;

public class MeSettingsActivity extends BaseActivity implements View.OnClickListener {
    ImageButton backButton;

    /**
     * A field so the cancel lambda can dismiss the dialog; each showQuitDialog call builds a new
     * one and overwrites it.
     */
    private Dialog quitDialog;

    private TextView cacheSizeView;

    private void initViews() {
        backButton = findViewById(R.id.me_settings_back);
        backButton.setOnClickListener(this);

        RelativeLayout relativeLayout = findViewById(R.id.rl_count);
        relativeLayout.setOnClickListener(this);

        cacheSizeView = findViewById(R.id.tv_cacheSize);
        cacheSizeView.setOnClickListener(this);

        // Shown with two decimals and an "M" suffix; for example 3.456 becomes "3.46M".
        double size = ImageLoader.getDiskCacheSize();
        cacheSizeView.setText(String.format("%.2f", size) + "M");

        findViewById(R.id.btn_quit).setOnClickListener(v -> showQuitDialog());
        findViewById(R.id.rl_cache).setOnClickListener(this);
        findViewById(R.id.rl_about_bkb).setOnClickListener(v -> startActivitySafely(this, MeAboutBkbActivity.class));
    }

    private void showQuitDialog() {
        quitDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_quit_login, null);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(v -> quitDialog.dismiss());
        inflate.findViewById(R.id.tv_quit).setOnClickListener(v -> logout());
        quitDialog.setContentView(inflate);

        // 设置窗口位置
        Window dialogWindow = quitDialog.getWindow();
        // Bottom gravity plus a y offset of 20 pins the sheet to the bottom edge, lifted by 20
        // pixels.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.y = 20;
        dialogWindow.setAttributes(layoutParams);

        quitDialog.show();
    }

    @SuppressLint("CommitPrefEdits")
    private void logout() {
        Intent intent = new Intent();
        intent.setAction("closeAll");
        // Any receiver registered for the "closeAll" action gets this broadcast before local data
        // is cleared.
        sendBroadcast(intent);

        // Cached beans, the database and the session id are cleared in that order before the
        // welcome screen starts; the session id is overwritten with "unknown" rather than removed.
        ObjectFileStore.deleteCachedBeans();
        // clear StorageDatabase
        StorageDatabase.getInstance().resetData();
        AppPrefs.setSessionId(this, "unknown");

        startActivitySafely(this, WelcomeActivity.class);
    }

    private void showClearCacheDialog() {
        new AlertDialog.Builder(this)
            .setIcon(null)
            .setTitle(R.string.me_settings_clean_cache_prompt)
            .setNegativeButton(getString(R.string.global_cancel), null)
            .setPositiveButton(getString(R.string.global_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageLoader.clearDiskCache();
                    // The label is set to zero directly instead of reading the cache size again.
                    cacheSizeView.setText("0.00M");
                }
            })
            .show();
    }

    @Override
    public void onClick(View v) {
        // Only the back button, the account row and the cache row have cases here; the cache size
        // label is also registered with this listener but falls through without a match.
        switch (v.getId()) {
            case R.id.me_settings_back:
                finish();
                break;
            case R.id.rl_count:
                Intent intent = new Intent(this, MeAccountAndSecureActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_cache:
                showClearCacheDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting);
        initViews();
    }
}
