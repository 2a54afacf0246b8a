/*
 * Lists system events handed over in the launching intent, in a vertical RecyclerView with divider
 * lines between rows.
 */
package com.rallerex.storage.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.SystemEventAdapter;
import com.rallerex.storage.bean.SystemEvent;

import java.util.ArrayList;

public class SystemEventActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * 启动该Activity的Intent
     *
     * @param context 上下文
     */
    public static Intent createIntent(Context context, ArrayList<SystemEvent> parcelable) {
        // Stores the events under SYSTEM_EVENT_LIST, the key that initViews reads back with
        // getParcelableArrayListExtra.
        Intent intent = new Intent(context, SystemEventActivity.class);
        intent.putExtra("SYSTEM_EVENT_LIST", parcelable);
        return intent;
    }

    private void initViews(){
        recyclerView = findViewById(R.id.rv_system_event);
        // The events come only from the intent; nothing here loads or refreshes them after the
        // adapter is built.
        ArrayList<SystemEvent>  parcelable = getIntent().getParcelableArrayListExtra("SYSTEM_EVENT_LIST");
        adapter = new SystemEventAdapter(parcelable);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_event);


        initViews();
    }
}
