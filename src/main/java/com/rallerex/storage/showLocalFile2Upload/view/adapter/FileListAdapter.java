/*
 * Binds a list of local files to rows that show an icon, name, modification time and check mark.
 * The selection is a boolean array shared with the caller and indexed like files. selectAllFiles
 * and clearSelection change that array in place and then refresh the rows. Directories are shown
 * without a time or check mark, and selectAllFiles never selects them.
 */
package com.rallerex.storage.showLocalFile2Upload.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class FileListAdapter extends BaseAdapter{

    private List<File> files;
    private LayoutInflater inflater;
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    // 文件是否被选中
    private boolean[] isChecked;

    class ViewHolder{
        ImageView icon,flag;
        TextView nameView,timeView;
    }

    /**
     * isChecked is kept rather than copied. It must be at least as long as files for getView, and
     * no longer than files for selectAllFiles.
     */
    public FileListAdapter(Context context,List<File> files,boolean[] isChecked){
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
        this.isChecked = isChecked;
    }

    public void selectAllFiles(){
        for(int i = 0; i < isChecked.length; ++i){
            // Directories are skipped, so their flags keep whatever value they already had.
            if(files.get(i).isFile())
                isChecked[i] = true;
        }
        notifyDataSetChanged();
    }

    public void clearSelection(){
        // 将全部复选框设置为未选中
        for(int i = 0; i < isChecked.length; ++i){
            isChecked[i] = false;
        }
        // 刷新视图
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        // A null list shows as empty instead of failing.
        if (files == null)
            return 0;
        return files.size();
    }

    @Override public Object getItem(int i) {
        return files.get(i);
    }

    @Override public long getItemId(int i) {
        // Ids are just positions, so they change whenever the list changes.
        return i;
    }

    @Override public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are recycled: a new row stores its child views in its tag, and a reused row reads
        // them back from there.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.local_file_2_upload_item,viewGroup,false);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.flag = convertView.findViewById(R.id.iv_flag);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        File file = files.get(i);
        if(file.isDirectory()){
            ImageLoader.loadResource(context,R.drawable.icn_list_folder,holder.icon);
            // 目录不允许被选中，故复选框和时间都去掉
            holder.timeView.setVisibility(View.GONE);
            holder.flag.setVisibility(View.GONE);
            holder.nameView.setText(file.getName());
            return convertView;
        }else{
            if(FileUtil.isImageFile(file)){
                ImageLoader.loadFile(context,file,holder.icon);
            }else{
                ImageLoader.loadResource(context,FileUtil.getFileIconRes(file.getName()),holder.icon);
            }
            // Visibility must be restored because a recycled row may last have shown a directory
            // with these views hidden.
            holder.timeView.setVisibility(View.VISIBLE);
            holder.flag.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(file.getName());
        holder.timeView.setText(dateFormat.format(file.lastModified()));
        // 根据isChecked来设置checkbox的选中状况
        int checkId = isChecked[i] ?
                R.drawable.file_operation_selected : R.drawable.file_operation_unselected;
        holder.flag.setImageResource(checkId);
        return convertView;

    }
}
