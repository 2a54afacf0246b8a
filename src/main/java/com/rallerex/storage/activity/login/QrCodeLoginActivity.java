/*
 * Shows the QR code login layout and offers a close action that behaves like pressing back, with
 * no other logic.
 */
package com.rallerex.storage.activity.login;

import android.os.Bundle;
import android.view.View;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;

public class QrCodeLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodelogin);
    }

    public void Close(View view) {
        onBackPressed();
    }
}
