/*
 * Shows the restore failure screen. Its retry button reopens the backup list screen and finishes
 * this one, so the failure screen does not stay on the back stack.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;

public class RestoreDeviceFailureActivity extends BaseActivity {

    private Button retryButton;

    private void initViews() {
        retryButton = findViewById(R.id.btn_retry);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RestoreDeviceFailureActivity.this, RestoreIosDeviceActivity.class);
                startActivity(intent);
                // Finishing after starting the list means back from the list does not return here.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_device_failure);

        initViews();
    }
}
