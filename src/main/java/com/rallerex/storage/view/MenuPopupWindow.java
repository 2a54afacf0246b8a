/*
 * A popup that lists the given strings, one row each, in a ListView using the item layout's text
 * view. It is half the screen width and as tall as its content. Item clicks are delivered through
 * setItemClickListener.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallerex.storage.R;

public class MenuPopupWindow extends PopupWindow {
    private Context context;
    private String[] items;
    private ListView listView;

    public MenuPopupWindow(@NonNull Context context, String[] menuTitles) {
        super(context);
        this.context = context;
        this.items = menuTitles;
        this.initViews();
    }

    /**
     * Width is half the display width in pixels, so a 1080-pixel-wide screen gives 540. The list
     * view is created here, in the constructor, so setItemClickListener can be called any time
     * afterwards.
     */
    private void initViews() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        this.setWidth(dm.widthPixels / 2);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 创建适配器
        ArrayAdapter adapter = new ArrayAdapter(this.context, R.layout.item_liu_nian_fen_xi_menu, R.id.textview, this.items);
        this.listView = new ListView(this.context);
        listView.setDividerHeight(1);//设置listview子项目分隔线的高度
        // 设置列表的宽高
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listView.setLayoutParams(params);
        this.setContentView(this.listView);
        this.listView.setAdapter(adapter);
        // Outside touches are passed to the window and the window takes focus while shown.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

}
