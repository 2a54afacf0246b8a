/*
 * Binds a list of PhotoAlbum objects into album_item rows, loading each album's thumbnail from its
 * last file id and showing its name and photo count. Every row shows or hides its delete icon by
 * reading the first slot of a boolean array the caller owns, so the caller can flip that slot and
 * call notifyDataSetChanged to switch all rows at once. Taps on a row's delete icon go to the
 * OnItemDeleteListener given through setListener.
 */
package com.rallerex.storage.fragment.album.listener.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.ImageLoader;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PhotoAlbum> items;
    /**
     * Only index 0 is read, and the array is held by reference, so a change the caller makes after
     * construction shows up on the next getView.
     */
    private boolean[] deleteVisible;

    public AlbumAdapter(Context c, List<PhotoAlbum> items, boolean[] deleteVisible) {
        this.context = c;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.deleteVisible = deleteVisible;
    }

    public void setListener(OnItemDeleteListener l) {
        this.listener = l;
    }

    /**
     * May be null, in which case delete taps are ignored until setListener is called.
     */
    OnItemDeleteListener listener;

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag only
        // when no old row is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.album_item, parent, false);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.subTitle = convertView.findViewById(R.id.tv_sub_title);
            holder.deleteButton = convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoAlbum p = items.get(position);
        ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(p.getLastFileId()), holder.icon);
        holder.title.setText(p.getAlbumName());
        holder.subTitle.setText(p.getPhotoCount());
        // Both branches set visibility because a recycled row still carries whatever state its
        // previous item left.
        if (deleteVisible[0]) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // A fresh listener is attached on every bind so the click reports this row's album, not
        // the album the recycled view showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(v, p);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView icon,deleteButton;
        TextView title, subTitle;
    }
}
