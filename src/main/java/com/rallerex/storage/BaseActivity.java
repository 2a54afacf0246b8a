/*
 * Provides a base for activities: toast and loading-dialog helpers, plus helpers for showing and
 * hiding the soft keyboard. The toast and loading helpers post their work through runOnUiThread,
 * so worker threads can call them. onCreate creates the LoadingDialog and registers a receiver for
 * the "closeAll" broadcast action, which finishes the activity. onDestroy unregisters that
 * receiver, so the two calls stay paired. A touch on the activity itself hides the keyboard
 * whenever some view holds focus.
 */
package com.rallerex.storage;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.view.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate. Until then the show and dismiss methods skip silently because of their
     * null checks.
     */
    private LoadingDialog loadingDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy. Each BaseActivity instance has its own
     * receiver.
     */
    private CloseAllReceiver closeReceiver;

    /**
     * Starts the class through an explicit intent. If no such activity exists, the
     * ActivityNotFoundException is printed and swallowed, so the caller gets no signal that
     * nothing started.
     */
    protected static void startActivitySafely(Context context, Class<?> clazz) {
        try {
            context.startActivity(new Intent(context, clazz));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog with a null message. What a null message displays is decided by
     * LoadingDialog.showMessage.
     */
    public void showLoading2() {
        showLoadingWithMessage(null);
    }

    /**
     * The string is resolved inside the posted Runnable, so a bad resource id throws on the UI
     * thread rather than in the caller.
     */
    public void showToast(@StringRes final int messageId) {
        BaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, getString(messageId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * duration goes straight to Toast.makeText, so it is expected to be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    protected void showToastWithDuration(@StringRes final int messageId, final int duration) {
        BaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, getString(messageId), duration).show();
            }
        });
    }

    public int getColorValue(@ColorRes int resId) {
        return ContextCompat.getColor(this, resId);
    }

    /**
     * The null check runs on the calling thread. Only the dismiss itself is posted to the UI
     * thread.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    public void showLoadingWithMessage(final String message) {
        if (loadingDialog != null) {
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.showMessage(message);
                }
            });
        }
    }

    /**
     * Uses whichever view in this window holds focus. With no focused view it does nothing.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getWindow().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and opens the keyboard for it.
     */
    protected void showKeyboard(View view) {
        // Focus is requested before showing so that the keyboard targets this view. SHOW_IMPLICIT
        // asks for the keyboard without forcing it.
        view.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showToastMessage(final String message) {
        BaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the concrete subclass name, so every screen built on this base is named in the
        // debug log when it is created.
        LogUtil.debug("Class name:" + getClass().getSimpleName());

        loadingDialog = new LoadingDialog(this);

        // An intent broadcast with action "closeAll" reaches every BaseActivity created and not
        // yet destroyed.
        IntentFilter filter = new IntentFilter("closeAll");
        closeReceiver = new CloseAllReceiver();
        registerReceiver(closeReceiver, filter);

    }

    private class CloseAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only this instance. Because each instance registered its own receiver, one
            // broadcast closes them all.
            BaseActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate for the same receiver object.
        unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, the result of hideSoftInputFromWindow is returned and super is
        // skipped. Without focus, normal touch handling applies.
        if (getCurrentFocus() != null)
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
}
