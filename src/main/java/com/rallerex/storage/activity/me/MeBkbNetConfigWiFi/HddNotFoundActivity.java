/*
 * Displays the activity_hdd_not_found layout with no listeners or further logic.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;

public class HddNotFoundActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdd_not_found);
    }
}
