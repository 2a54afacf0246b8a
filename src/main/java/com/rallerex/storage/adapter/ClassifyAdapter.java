/*
 * Shows one row per FileCategory constant, in declaration order, each with a fixed icon and the
 * category's label, and reports taps on a row to a FileQueryListener. The category array is read
 * once when the adapter is created, so getItemCount and onBindViewHolder index the same array. The
 * listener must be set before rows are bound, because rows bound earlier get no click handler
 * until they are bound again.
 */
package com.rallerex.storage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.file.adapter.FileQueryListener;
import com.rallerex.storage.fragment.filelist.FileCategory;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ClassifyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Position n maps to FileCategory.values()[n], so reordering the enum reorders the list.
     */
    private FileCategory[] classifyTypes = FileCategory.values();

    FileQueryListener listener;

    public ClassifyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.file_recycle_classify_item, parent, false);
        return new ClassifyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ClassifyViewHolder holder, int position) {
        final FileCategory category = classifyTypes[position];
        int labelId = category.getLabelResId();
        // Stays 0 for a category not listed below, and setImageResource with 0 shows no image.
        int iconResId = 0;
        switch (category) {
            case ALL:
                iconResId = R.drawable.icn_list_folder;
                break;
            case PHOTO:
                iconResId = R.drawable.icn_list_photo;
                break;
            case VIDEO:
                iconResId = R.drawable.icn_list_video;
                break;
            case AUDIO:
                iconResId = R.drawable.icn_list_music;
                break;
            case DOCUMENT:
                iconResId = R.drawable.icn_list_document;
                break;
            case OTHERS:
                iconResId = R.drawable.icn_list_other;
                break;
        }

        holder.icon.setImageResource(iconResId);
        holder.title.setText(labelId);
        // When listener is null, a recycled holder keeps the click handler from its previous bind.
        // When a listener is set, the new handler replaces the old one and captures this row's
        // category.
        if (listener != null)
            holder.expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onQuery(category);
                }
            });
    }

    public void setListener(FileQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return classifyTypes.length;
    }

    /**
     * Holds the three views of file_recycle_classify_item, looked up once per inflated row.
     */
    class ClassifyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private LinearLayout expandLayout;

        public ClassifyViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            expandLayout = itemView.findViewById(R.id.layout_expand);
        }
    }
}
