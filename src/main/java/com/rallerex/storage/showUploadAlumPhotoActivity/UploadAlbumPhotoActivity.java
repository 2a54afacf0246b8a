/*
 * Lets the user pick photos from one album, or from a prepared file list, and passes them to
 * TransferManager for upload. The "type" extra picks the mode. Type 1 reads a list stored in
 * MemoryStore under "TAG_DYNAMIC_LOCAL_PIC" and shows it as a single page. Any other value reads
 * the T_FileBucket stored under "TAG_LOCAL_ALBUM" and builds not-uploaded, uploaded and all tabs
 * over the same file list. Every page shares one selectedPhotos set, and each select or deselect
 * goes through refreshState, which recounts the footer, resets the select-all label and refreshes
 * every fragment that exists.
 */
package com.rallerex.storage.showUploadAlumPhotoActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.TabPagerAdapter;
import com.rallerex.storage.bean.T_FileBucket;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showUploadAlumPhotoActivity.photolist.AllPhotoList;
import com.rallerex.storage.showUploadAlumPhotoActivity.photolist.NotUploadedPhotoList;
import com.rallerex.storage.showUploadAlumPhotoActivity.photolist.PhotoListBase;
import com.rallerex.storage.showUploadAlumPhotoActivity.photolist.UnfilteredPhotoList;
import com.rallerex.storage.showUploadAlumPhotoActivity.photolist.UploadedPhotoList;
import com.rallerex.storage.util.FileMetaUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.util.TransferManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 相册上传
 *
 */

public class UploadAlbumPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Kept parallel with titles: entry i of each list is page i of the pager, so both are always
     * appended together.
     */
    private List<Fragment>fragments = new ArrayList<>();
    private List<String>titles = new ArrayList<>();
    private String albumName;
    private T_FileBucket bucket;
    private TextView selectAllView;
    private TextView countView;
    private TextView titleView;
    private Button uploadButton;
    private RelativeLayout wifiLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * A single selection shared by every tab, so a file picked on one page stays selected on the
     * others. It is only changed through the four public select and deselect methods.
     */
    private Set<FileBean> selectedPhotos = new HashSet<>();
    private TabPagerAdapter pagerAdapter;
    private NotUploadedPhotoList unuploadedFragment;
    private UploadedPhotoList uploadedFragment;
    private UnfilteredPhotoList allFragment;
    private AllPhotoList dynamicFragment;
    /**
     * The page the select-all control acts on. It stays null until loadPages finishes building the
     * pages, and onClick and refreshState check for that.
     */
    private PhotoListBase currentFragment;
    /**
     * Defaults to -1 when the extra is absent, as when opened from LocalAlbumActivity, which
     * selects the album mode.
     */
    private int type;


    /**
     * Builds the footer text from the selected counts. For example, 3 photos and 0 videos takes
     * the photo-only branch and shows only the picture-count string. The button label carries the
     * total selection size.
     */
    private void updateFooter(int videoCount, int photoCount) {
        String countText = null;
        if (videoCount != 0 && photoCount != 0) {
            countText = getString(R.string.file_footer_picture_count, photoCount) + ","
                      + getString(R.string.file_footer_video_count, videoCount);
            countView.setText(countText);
            countView.setVisibility(View.VISIBLE);
        } else if (photoCount != 0) {
            countText = getString(R.string.file_footer_picture_count, photoCount);
            countView.setText(countText);
            countView.setVisibility(View.VISIBLE);
        } else if (videoCount != 0) {
            countText = getString(R.string.file_footer_video_count, videoCount);
            countView.setText(countText);
            countView.setVisibility(View.VISIBLE);
        } else {
            countText = "";
            countView.setVisibility(View.GONE);
        }
        // An empty selection overrides the countView visibility set by the branches above.
        if (selectedPhotos.size() == 0) {
            uploadButton.setText(getString(R.string.transmission_upload));
            uploadButton.setEnabled(false);
            countView.setVisibility(View.GONE);
        } else {
            uploadButton.setText(getString(R.string.transmission_upload_count, selectedPhotos.size()));
            uploadButton.setEnabled(true);
            countView.setVisibility(videoCount == 0 && photoCount == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void uploadSelected(String path) {
        showLoading2();
        List<UploadModel> list = new ArrayList<>();
        for (FileBean photo : selectedPhotos) {
            if (photo.isFlag()) {
                // Only selected files whose flag is set become upload models. The boolean passed
                // here is the reverse of the one given to startUploads below.
                list.add(FileMetaUtil.buildUploadModel(photo, path, this,type!=1 ? true : false));
                LogUtil.debug(photo);
            }
        }
        TransferManager.getInstance().startUploads(list, type==1 ? true : false, this);
        // setResult(RESULT_OK) before finish is what lets LocalAlbumActivity's onActivityResult
        // close that screen as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        albumName = intent.getStringExtra("name");
        // The mode is read before bindViews and loadPages, which both depend on it.
        type = intent.getIntExtra("type",-1);
        //动态不需要相册信息
        if (type!=1) {
            bucket = (T_FileBucket) MemoryStore.getInstance().get("TAG_LOCAL_ALBUM");
            // Falls back to an empty bucket when nothing is stored under the key.
            if (bucket == null) {
                bucket = new T_FileBucket();
            }
        }
    }

    private void bindViews() {
        selectAllView = findViewById(R.id.tv_choose);
        titleView = findViewById(R.id.title);
        uploadButton = findViewById(R.id.btn_upload);
        wifiLayout = findViewById(R.id.tv_wifi_name);
        countView = findViewById(R.id.tv_count);
        tabLayout = findViewById(R.id.tl);
        viewPager = findViewById(R.id.vp);

        uploadButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);

        titleView.setText(albumName);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadPages() {
        // The single-page mode registers no page change listener, so onPageSelected never runs in
        // it.
        if (type==1) {
            new AsyncTask<Void, Void, List<FileBean>>(){
                private TabPagerAdapter adapter;

                @Override
                protected List<FileBean> doInBackground(Void... params) {
                    return queryDynamicPics(params);
                }

                @Override
                protected void onPostExecute(List<FileBean> list) {
                    onDynamicPicsLoaded(list);

                }

                private List<FileBean> queryDynamicPics(Void... params){
                    return (List<FileBean>) MemoryStore.getInstance().get("TAG_DYNAMIC_LOCAL_PIC");
                }
                protected void onDynamicPicsLoaded(List<FileBean> list){
                    dynamicFragment = new AllPhotoList(list);

                    // The tab strip is hidden because this mode only ever has one page.
                    UploadAlbumPhotoActivity.this.findViewById(R.id.tl).setVisibility(View.GONE);
                    dismissLoading();
                    fragments.add(dynamicFragment);
                    titles.add(getString(R.string.transmission_un_upload));
                    adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
                    viewPager.setAdapter(adapter);
                    tabLayout.setupWithViewPager(viewPager);
                    currentFragment = dynamicFragment;
                }
            }.execute();

        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    showLoading2();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return buildTabs(params);
                }


                @Override
                protected void onPostExecute(Void aVoid) {
                    onTabsBuilt(aVoid);
                }

                // Runs on the AsyncTask background thread after a 500 ms pause. Each tab title
                // carries its fragment's visible count, so an album with 5 not-uploaded files gets
                // the not-uploaded string followed by "(5)".
                protected Void buildTabs(Void ... param ) {
                    try {
                        //延迟500毫秒
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    unuploadedFragment = new NotUploadedPhotoList(bucket.getFileList());
                    String title = getString(R.string.transmission_un_upload) +
                            "(" + unuploadedFragment.getVisibleFiles().size() + ")";
                    titles.add(title);
                    fragments.add(unuploadedFragment);

                    uploadedFragment = new UploadedPhotoList(bucket.getFileList());
                    title = getString(R.string.transmission_had_upload) +
                            "(" + uploadedFragment.getVisibleFiles().size() + ")";
                    titles.add(title);
                    fragments.add(uploadedFragment);

                    allFragment = new UnfilteredPhotoList(bucket.getFileList());
                    title = getString(R.string.transmission_all) +
                            "(" + allFragment.getVisibleFiles().size() + ")";
                    titles.add(title);
                    fragments.add(allFragment);
                    return null;
                }

                protected void onTabsBuilt(Void param){
                    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.addOnPageChangeListener(UploadAlbumPhotoActivity.this);
                    // A limit of 2 keeps both neighbours of any page alive, so all three tabs stay
                    // created and refreshState can refresh them directly.
                    viewPager.setOffscreenPageLimit(2);
                    tabLayout.setupWithViewPager(viewPager);
                    // Page 0 is the not-uploaded tab, so this matches the pager's initial page.
                    currentFragment = unuploadedFragment;
                    dismissLoading();
                }

            }.execute();
            // Runs right after execute and before the background work finishes, so it logs the
            // bucket as read from MemoryStore.
            LogUtil.debug(bucket.getFileList());
        }
    }


    /**
     * Counts the selection by file type: type 3 is counted as video and type 2 as photo, and any
     * other type is counted as neither. It then refreshes every fragment so their checked states
     * follow the shared set.
     */
    private void refreshState(){
        int videoCount = 0;
        int photoCount = 0;
        for (FileBean photo : selectedPhotos) {
            if (photo.getFileType() ==  3) {
                videoCount++;
            } else if (photo.getFileType() == 2) {
                photoCount++;
            }
        }
        updateFooter(videoCount, photoCount);

        // The select-all label follows whichever page is current, which may differ from the page
        // where the selection changed.
        if (currentFragment != null) {
            boolean allSelected = currentFragment.isAllSelected();
            int res = allSelected ? R.string.global_deselect_all : R.string.global_select_all;
            selectAllView.setText(res);
        }


        //刷新fragment
        if (unuploadedFragment != null) {
            unuploadedFragment.refresh();
        }
        if (uploadedFragment != null) {
            uploadedFragment.refresh();
        }
        if (allFragment != null) {
            allFragment.refresh();
        }
        if (dynamicFragment !=null){
            dynamicFragment.refresh();
        }

    }
    /**
     * Callers change the selection through this method and the three below it so the footer,
     * button and pages never fall out of step with selectedPhotos. Being a HashSet, adding a file
     * twice or removing one that was never selected leaves the set unchanged.
     */
    public void selectPhoto(FileBean photo) {
        selectedPhotos.add(photo);
        refreshState();
    }

    public void selectPhotos(Set<FileBean> photos) {
        selectedPhotos.addAll(photos);
        refreshState();

    }


    public void deselectPhoto(FileBean photo) {
        selectedPhotos.remove(photo);
        refreshState();
    }

    public void deselectPhotos(Set<FileBean> photos) {
        selectedPhotos.removeAll(photos);
        refreshState();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload:
                String path = getIntent().getStringExtra("path");
                String position = getIntent().getStringExtra("position");
                // A "local" position sends a null path, so the intent's path extra is ignored in
                // that case.
                uploadSelected(position != null && position.equals("local") ? null : path);
                break;
            case R.id.tv_choose:
                if (currentFragment == null ) {
                    break;
                }

                int res = R.string.global_select_all;
                // The current label decides the action: "select all" selects every file on the
                // current page and flips the label, and anything else deselects them.
                if (selectAllView.getText().equals(getString(res))) {
                    currentFragment.selectAll();
                    res = R.string.global_deselect_all;
                } else {
                    currentFragment.deselectAll();
                }
                selectAllView.setText(getString(res));
                break;
            case R.id.tv_wifi_name:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo);

        readIntent();

        bindViews();

        loadPages();
    }

    @Override
    protected void onDestroy() {
        // The MemoryStore entry for the active mode is removed here, so the file list handed over
        // by the previous screen is not kept after this one closes.
        unuploadedFragment = null;
        fragments.clear();
        if (type==1) {
            MemoryStore.getInstance().remove("TAG_DYNAMIC_LOCAL_PIC");
        }else {
            MemoryStore.getInstance().remove("TAG_LOCAL_ALBUM");
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps pager index to tab in the three-tab mode; indexes outside 0 to 2 leave
        // currentFragment unchanged.
        switch (position) {
            case 0:
                currentFragment = unuploadedFragment;
                break;
            case 1:
                currentFragment = uploadedFragment;
                break;
            case 2:
                currentFragment = allFragment;
                break;
        }

        boolean allSelected = false;
        boolean empty = false;
        if (currentFragment != null) {
            allSelected = currentFragment.isAllSelected();
            empty = currentFragment.isVisibleEmpty();
        }
        selectAllView.setText(allSelected ? R.string.global_deselect_all : R.string.global_select_all);
        // The select-all control is hidden when the current page shows no files.
        selectAllView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
