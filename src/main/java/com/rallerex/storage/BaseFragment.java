/*
 * Fragment counterpart of the activity base. It creates a LoadingDialog in onAttach and offers
 * toast, snackbar, colour and loading helpers. The loading helpers check getActivity() and post to
 * its UI thread, so they skip silently while the fragment is detached. The toast helpers run on
 * the calling thread and print and swallow their exceptions.
 */
package com.rallerex.storage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.view.LoadingDialog;

public class BaseFragment extends Fragment {

    /**
     * Built in onAttach for the host activity. It is null before the first attach.
     */
    private LoadingDialog loadingDialog;

    public static void startActivitySafely(Context context, Class<?> clazz) {
        try {
            context.startActivity(new Intent(context, clazz));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain findViewById on the given root. It returns null if the id is not under source.
     */
    public View findView(View source, @IdRes int resId) {
        return source.findViewById(resId);
    }

    /**
     * Reuses the loading dialog with a null message rather than showing a separate empty view.
     */
    protected void showEmptyView() {
        showLoadingWithMessage(null);
    }

    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public int getColorValue(@ColorRes int resId) {
        // Returns 0 when there is no context, such as before attach. Callers cannot tell this
        // apart from a real colour int of 0.
        return getContext() != null ? ContextCompat.getColor(getContext(), resId) : 0;
    }

    protected void showLoadingWithMessage(final String message) {
        // Both checks must pass: a detached fragment has no activity to post to, and the dialog
        // only exists after onAttach.
        if (getActivity() != null && loadingDialog != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.showMessage(message);
                }
            });
        }
    }

    protected void dismissLoading() {
        if (getActivity() != null && loadingDialog != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });

        }
    }

    /**
     * A missing string resource throws Resources.NotFoundException, which is printed and ignored.
     */
    public void showToast(@StringRes int messageId) {
        try {
            Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showToastMessage(String message) {
        try {
            // Null or empty messages show nothing. Any exception from makeText or show is printed
            // and ignored.
            if (TextUtils.isEmpty(message)) return;
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        LogUtil.debug("Class name:" + getClass().getSimpleName());

        // The dialog is built for the host activity, and a new one replaces the old on each
        // attach.
        loadingDialog = new LoadingDialog(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
