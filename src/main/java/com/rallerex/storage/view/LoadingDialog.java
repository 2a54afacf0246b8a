/*
 * A progress dialog that uses its own layout and a single message text view. Window setup runs in
 * onCreate. Exceptions thrown while dismissing are logged instead of propagated. A back press
 * closes the dialog only if it is the second press within two seconds.
 */
package com.rallerex.storage.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class LoadingDialog extends ProgressDialog {
    private TextView messageView;
    /**
     * Set by the first back press and cleared by a background thread 2000 ms later; a second press
     * while it is set closes the dialog.
     */
    private boolean exitPending = false; // 是否等待退出

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Runs from onCreate, so messageView exists only after the dialog has been created once. The
     * window is sized to wrap the loading layout.
     */
    private void setupWindow(Context context) {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.loading);
        this.messageView = findViewById(R.id.tv_load_dialog);
        final Window window = this.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * show() runs first because the first show triggers onCreate, which binds messageView before
     * setText uses it.
     */
    public void showMessage(String message) {
        this.show();
        this.messageView.setText(message);
    }

    @Override
    public void dismiss() {
        // Any exception from the framework dismiss is printed and swallowed, so callers can
        // dismiss without guarding.
        try {
            super.dismiss();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The first press while showing only arms exitPending; a press within the next 2000 ms calls
     * super.dismiss directly. Because the default handling is never called, back never cancels the
     * dialog, even though it is cancelable.
     */
    @Override
    public void onBackPressed() {
        if (this.isShowing()) {
            if (!this.exitPending) {
                this.exitPending = true;
                new Thread(() -> {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        this.exitPending = false;
                    }
                }).start();
            } else {
                super.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupWindow(this.getContext());
    }

    @Override
    public void show() {
        super.show();
    }
}
