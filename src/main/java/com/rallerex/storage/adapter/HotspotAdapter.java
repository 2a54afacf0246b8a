/*
 * Binds scanned Wi-Fi results to rows showing the SSID, a lock icon when encryption is enabled,
 * and a signal icon.
 */
package com.rallerex.storage.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ResultsBean;

import java.util.List;

public class HotspotAdapter extends BaseQuickAdapter<ResultsBean, BaseViewHolder> {
    public HotspotAdapter(@Nullable List<ResultsBean> data) {
        super(R.layout.item_hot_point, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResultsBean item) {
        helper.setText(R.id.tv_ssid, item.getSsid());
        helper.setVisible(R.id.iv_encrypt, item.getEncryption().isEnabled());
        int signal = item.getQuality();
        int max_signal = item.getQuality_max();
        int iconSignal;
        // Signal is bucketed against its own maximum: above 60% gives wifi_signal3, above 30%
        // gives wifi_signal2, otherwise wifi_signal1. With a max of 70, quality 50 exceeds 42 and
        // gets signal3, 30 exceeds 21 and gets signal2, and 20 gets signal1.
        if (signal > max_signal * 0.6) {
            iconSignal = R.drawable.wifi_signal3;
        } else if (signal > max_signal * 0.3) {
            iconSignal = R.drawable.wifi_signal2;
        } else {
            iconSignal = R.drawable.wifi_signal1;
        }

        helper.setImageResource(R.id.iv_signal, iconSignal);
    }
}
