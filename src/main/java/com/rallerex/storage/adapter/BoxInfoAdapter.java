package com.rallerex.storage.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.BoxInfoBean;

import java.util.List;

/**
 * The boxes to choose from on SelectLoginActivity: name and serial.
 */
public class BoxInfoAdapter extends BaseQuickAdapter<BoxInfoBean, BaseViewHolder> {

    public BoxInfoAdapter(List<BoxInfoBean> data) {
        super(R.layout.item_box_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BoxInfoBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_serial, item.getSerial_num());
    }
}
