package com.rallerex.storage.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rallerex.storage.adapter.ClassifyAdapter;
import com.rallerex.storage.fragment.filelist.FileCategory;

/**
 * Drop-down list of the file categories; a tap on a row reports its category.
 */
public class FilterPopupWindow extends PopupWindow {
    private FilterSelectListener listener;

    public FilterPopupWindow(Activity activity) {
        super(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ClassifyAdapter adapter = new ClassifyAdapter(activity);
        adapter.setListener(category -> {
            if (listener != null) {
                listener.onCategorySelected(category);
            }
        });
        list.setAdapter(adapter);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    public interface FilterSelectListener {
        void onCategorySelected(FileCategory category);
    }
}
