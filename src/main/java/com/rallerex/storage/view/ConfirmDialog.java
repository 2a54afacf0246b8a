package com.rallerex.storage.view;

import android.content.Context;
import android.widget.TextView;

import com.rallerex.storage.R;

/**
 * A title, a message and cancel / confirm buttons in the app's dialog style. Either button closes
 * it; confirm first runs the listener. Callers hide the title or the cancel button as they need.
 */
public class ConfirmDialog extends CustomDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_confirm);
        getCancelButton().setOnClickListener(v -> dismiss());
        getConfirmButton().setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    public TextView getTitleView() {
        return findViewById(R.id.tv_dialog_title);
    }

    public TextView getMessageView() {
        return findViewById(R.id.tv_dialog_message);
    }

    public TextView getCancelButton() {
        return findViewById(R.id.tv_dialog_cancel);
    }

    public TextView getConfirmButton() {
        return findViewById(R.id.tv_dialog_confirm);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
