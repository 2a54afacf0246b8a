package com.rallerex.storage.activity.me.MeSetting;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables ChangeSMBAndLocalPwdActivity's save button once both password fields hold text.
 */
class PasswordWatcher implements TextWatcher {
    private final ChangeSMBAndLocalPwdActivity activity;

    PasswordWatcher(ChangeSMBAndLocalPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.save.setEnabled(activity.newPwdEdit.getText().length() > 0 && activity.newPwdAgainEdit.getText().length() > 0);
    }
}
