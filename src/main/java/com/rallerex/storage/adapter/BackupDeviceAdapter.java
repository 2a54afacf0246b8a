/*
 * Binds backup records to rows of the shared device-manage layout, one BackupsBean per row,
 * showing its name, an icon chosen from its type string, and a status line with the latest backup
 * time and size.
 */
package com.rallerex.storage.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.RestoreInfo;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.FileUtil;

import java.util.List;

public class BackupDeviceAdapter extends BaseQuickAdapter<RestoreInfo.BackupsBean, BaseViewHolder> {
    public BackupDeviceAdapter(@Nullable List<RestoreInfo.BackupsBean> data) {
        super(R.layout.item_me_device_manage, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RestoreInfo.BackupsBean info) {
        // Passing false makes both views GONE. DeviceAdapter also uses this layout and does show
        // iv_connected.
        helper.setGone(R.id.iv_right, false);
        helper.setGone(R.id.iv_connected, false);
        helper.setText(R.id.tv_device_name, info.getName());
        // The match is case-sensitive: a type containing "iphone" gets the iPhone icon, and
        // anything else, including "iPhone", gets the USB icon.
        int iconResId = info.getType().contains("iphone") ? R.drawable.device_iphone : R.drawable.device_usb;
        helper.setImageResource(R.id.iv_device, iconResId);
        // Time and size are longs multiplied by 1000, so 1500000000 seconds becomes
        // 1500000000000 ms. Size is scaled the same way.
        helper.setText(R.id.tv_device_status,
                "最新备份:" + DateTimeUtils.formatDateWithPattern(info.getTime() * 1000, "yyyy-MM-dd HH:mm") + " " + FileUtil.formatFileSize(mContext, info.getSize() * 1000));
    }
}
