/*
 * Displays VPN settings for this device in eight read-only text views. onCreate finds the views
 * and asks the API for the status of the current device id with "all_app_user". The reply is
 * parsed as a list on the main thread, and the first entry fills the views.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.VPNStatusBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VPNStatusActivity extends BaseActivity {
    private TextView vpnTypeView;
    private TextView sharedKeyView;
    private TextView accountNameView;
    private TextView vpnPasswordView;
    private TextView routerAddressView;
    private TextView vpnDnsView;
    private TextView subnetMaskView;
    private TextView bakpalAddressView;

    /**
     * Main-thread handler used to parse and display the reply away from the network callback.
     */
    Handler handler = new Handler();

    /**
     * Each view takes one field as it stands; bakpalAddressView shows vpn_ip and routerAddressView
     * shows address_the_router.
     */
    private void showStatus(VPNStatusBean status) {
        vpnTypeView.setText(status.getVpn_type());
        sharedKeyView.setText(status.getShared_secret());
        accountNameView.setText(status.getAccount_number());
        vpnPasswordView.setText(status.getPassword());
        routerAddressView.setText(status.getAddress_the_router());
        vpnDnsView.setText(status.getDNS());
        subnetMaskView.setText(status.getSubnet_mask());
        bakpalAddressView.setText(status.getVpn_ip());
    }

    private void loadVpnStatus() {
        ApiClient.getVpnStatus(DeviceIdProvider.getDeviceId(this), "all_app_user", new ApiCallback() {
            @Override
            protected void onError(int errCode) {
                // The reply is only read when onError reports code 3; any other code leaves the
                // views as laid out.
                if (errCode == 3) {
                    handler.post(() -> {
                        // The TypeToken keeps the element type VPNStatusBean, which Gson needs to
                        // build the result list.
                        Type type = new TypeToken<ListCallback<VPNStatusBean>>() {
                        }.getType();
                        ListCallback<VPNStatusBean> callback = new Gson().fromJson(getResponse(), type);
                        VPNStatusBean status = null;
                        // An empty list leaves status null, so the raw reply is logged and nothing
                        // is shown.
                        if (callback.getResult().size() != 0) {
                            status = callback.getResult().get(0);
                        }
                        if (status == null) {
                            LogUtil.debug(getResponse());
                        } else {
                            showStatus(status);
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run before loadVpnStatus so that the views exist when showStatus fills them.
     */
    private void initViews() {
        vpnTypeView = findViewById(R.id.tv_vpn_type);
        sharedKeyView = findViewById(R.id.tv_shared_key);
        accountNameView = findViewById(R.id.tv_account_name);
        vpnPasswordView = findViewById(R.id.tv_vpn_pwd);
        routerAddressView = findViewById(R.id.tv_router_address);
        vpnDnsView = findViewById(R.id.tv_vpn_dns);
        subnetMaskView = findViewById(R.id.tv_subnet_mask);
        bakpalAddressView = findViewById(R.id.tv_bakpal_visit_adress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_status);
        initViews();
        loadVpnStatus();

    }
}
