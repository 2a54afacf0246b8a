/*
 * Creates the app's LoadingDialog for a context, themed with the CustomDialog style.
 */
package com.rallerex.storage.util;

import android.content.Context;

import com.rallerex.storage.R;
import com.rallerex.storage.view.LoadingDialog;

public class DialogFactory {

    public static LoadingDialog createCustomDialog(Context context) {
        return new LoadingDialog(context, R.style.CustomDialog);
    }
}
