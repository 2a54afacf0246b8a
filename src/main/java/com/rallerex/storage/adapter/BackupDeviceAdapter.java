package com.rallerex.storage.adapter;

import android.support.annotation.Nullable;

import com.b.a.a.a.b_2;
import com.b.a.a.a.c_2;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.RestoreInfo;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.FileUtil;

import java.util.List;

public class BackupDeviceAdapter extends b_2<RestoreInfo.BackupsBean, c_2> {
    public BackupDeviceAdapter(@Nullable List<RestoreInfo.BackupsBean> data) {
        super(R.layout.item_me_device_manage, data);
    }

    @Override
    protected void a(c_2 helper, RestoreInfo.BackupsBean info) {
        helper.a(R.id.iv_right, false);
        helper.a(R.id.iv_connected, false);
        helper.a(R.id.tv_device_name, info.getName());
        // Any type containing "iphone" (case-sensitive) gets the iPhone icon. Every other type
        // gets the USB icon.
        int iconResId = info.getType().contains("iphone") ? R.drawable.device_iphone : R.drawable.device_usb;
        helper.a(R.id.iv_device, iconResId);
        // The cast to long comes before the multiply by 1000, so 1500000000 seconds becomes
        // 1500000000000 ms instead of overflowing int. Size is scaled the same way.
        helper.a(R.id.tv_device_status,
                "最新备份:" + DateTimeUtils.format((long) info.getTime() * 1000, "yyyy-MM-dd HH:mm") + " " + FileUtil.formatFileSize(b, (long) info.getSize() * 1000));
    }
}
