/*
 * Shows the photos of one dynamic entry in a grid, titled with the string passed alongside the
 * entry. Tapping a photo opens the image pager at that position over the same list.
 */
package com.rallerex.storage.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.PhotoAdapter;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.view.CustomActionBar;

import java.util.List;

public class MoreImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ActivityBean dynamicItem;
    private GridView gridView;
    private CustomActionBar actionBar;

    /**
     * 启动该Activity的Intent
     * @param context	上下文
     */
    public static Intent createIntent(Context context, ActivityBean item, String title){
        // The entry goes under ACTIVITY and the title under TITLE, the keys that initViews reads
        // back.
        Intent intent = new Intent(context, MoreImageActivity.class);
        intent.putExtra("ACTIVITY", item);
        intent.putExtra("TITLE", title);
        return intent;
    }

    private void initViews(){
        dynamicItem = (ActivityBean) getIntent().getSerializableExtra("ACTIVITY");
        String title = getIntent().getStringExtra("TITLE");
        gridView = findViewById(R.id.gv);
        actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(title);

        // The grid and the pager use the same file list, so a grid position maps straight to the
        // pager's image_index.
        PhotoAdapter adapter = new PhotoAdapter(dynamicItem.getFileList(), this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreimage);

        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        List<FileBean> fileList = dynamicItem.getFileList();
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // The list reaches the pager through the shared MemoryStore under TAG_IMAGE_PAGER, while
        // the intent carries only the start position; overridePendingTransition(0, 0) turns off
        // the open animation.
        MemoryStore.getInstance().put("TAG_IMAGE_PAGER", fileList);
        intent.putExtra("image_index", position);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
