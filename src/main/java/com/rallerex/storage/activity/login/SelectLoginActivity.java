/*
 * Shows the boxes passed in the launching Intent as a list and lets the user pick one or start
 * binding a new one. Picking a box saves it, its belong flag and its serial, opens MainActivity
 * and broadcasts "closeAll". The bind button forwards the account to FSBoxBindActivity and is
 * hidden when any listed box reports isBelong.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.BoxInfoAdapter;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.ObjectFileStore;

import java.util.List;

public class SelectLoginActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView boxList;
    private List<BoxInfoBean> boxInfos;
    public static String boxInfoListKey = "boxInfoList";
    private String TAG = "SelectLoginActivity_xx:";
    private String account;
    private Button bindButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_login);
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        // The list arrives as a Serializable extra under boxInfoListKey, and the loop in initViews
        // iterates it, so the caller must supply it.
        boxInfos = (List<BoxInfoBean>) intent.getSerializableExtra(boxInfoListKey);
        // initViews must run before initBoxList, because initBoxList attaches the adapter to
        // boxList, which initViews looks up.
        initViews();
        initBoxList();
    }

    private void goToBindActivity() {
        Intent intent = new Intent(this, FSBoxBindActivity.class);
        intent.putExtra("account", account);
        startActivity(intent);
        // finish removes this screen, so going back from the bind screen does not return here.
        finish();
    }

    private void initBoxList() {
        LogUtil.debug(TAG + "SelectLoginActivity_xx" + boxInfos);

        BaseQuickAdapter<BoxInfoBean, BaseViewHolder> adapter = new BoxInfoAdapter(boxInfos);
        boxList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        boxList.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
    }

    private void initViews() {
        findViewById(R.id.rl_back).setOnClickListener(v -> onBackPressed());
        bindButton = findViewById(R.id.btnBinding);
        bindButton.setOnClickListener(v -> goToBindActivity());
        boxList = findViewById(R.id.lv_item);
        // The bind button is hidden as soon as any entry reports isBelong; with entries [false,
        // true] the second one hides it.
        for (BoxInfoBean boxInfoBean : boxInfos) {
            if (boxInfoBean.isBelong()) {
                bindButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped box is stored three ways before MainActivity starts: the whole bean to the
        // object file store, and its belong flag and serial to preferences.
        ObjectFileStore.writeToFile(boxInfos.get(position), "BOXINFOBEAN");
        DeviceUtil.setBelong(this, boxInfos.get(position).isBelong());
        AppPrefs.setSerial(this, boxInfos.get(position).getSerial_num());
        startActivity(new Intent(this, MainActivity.class));
        setResult(RESULT_OK);
        sendBroadcast(new Intent("closeAll"));
    }

}
