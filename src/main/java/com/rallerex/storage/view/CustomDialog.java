package com.rallerex.storage.view;

import android.app.Dialog;
import android.content.Context;

import com.rallerex.storage.R;

/**
 * A dialog in the app's CustomDialog style (no title, transparent frame) that shows the view the
 * caller sets as its content.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
