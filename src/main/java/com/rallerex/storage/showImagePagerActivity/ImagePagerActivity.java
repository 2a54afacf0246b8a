/*
 * Shows a swipeable full-screen pager of the photos and videos in a list handed over through
 * MemoryStore. A header shows the current file's dates, and buttons delete, share, add to another
 * album or toggle details. onCreate loads the list, builds the views, then the adapter, and last
 * selects the start page from the intent or saved state. The page listener keeps currentIndex and
 * the header in step with swipes. Deleting goes through DeletePresenter, which calls back into
 * this activity as its ImagePagerView to show progress, report an error or remove the file from
 * the list it shares with the adapter.
 */
package com.rallerex.storage.showImagePagerActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.ShareActivity;
import com.rallerex.storage.fragment.ImageDetailFragment;
import com.rallerex.storage.fragment.FilePreviewFragment;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showImagePagerActivity.presenter.DeleteContract;
import com.rallerex.storage.showImagePagerActivity.presenter.DeletePresenter;
import com.rallerex.storage.showImagePagerActivity.view.HackyViewPager;
import com.rallerex.storage.showImagePagerActivity.view.ImagePagerAdapter;
import com.rallerex.storage.showImagePagerActivity.view.ImagePagerView;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2OthreAlbumActivity;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.MemoryStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImagePagerActivity extends BaseActivity implements ImagePagerView {

    /**
     * Bundle key under which onSaveInstanceState keeps the pager position, so a recreated screen
     * reopens on the same page.
     */
    private final static String POSITION_STATE = "STATE_POSITION";

    //anim
    private Animation bottomHideAnim;
    /**
     * Loaded once in initViews; toggleBars picks the show or hide pair from detailVisible.
     */
    private Animation bottomShowAnim;
    private Animation topHideAnim;
    private Animation topShowAnim;

    private TextView titleView;
    private TextView subtitleView;

    private ImagePagerAdapter pagerAdapter;

    private HackyViewPager pager;
    private FrameLayout rootLayout;

    /**
     * True means the bars are currently hidden: toggleBars shows them when this is true and hides
     * them when it is false, then flips it. It starts false, so the first toggle hides the bars.
     */
    private boolean detailVisible;

    /**
     * Index of the file that the delete, share and add-to-album actions work on; set from the
     * intent extra, then from saved state, then by the page listener on each swipe.
     */
    private int currentIndex = 0;
    /**
     * The same list object the adapter reads, so a removal here changes the pages once
     * notifyDataSetChanged runs.
     */
    private ArrayList<FileBean> files;

    private Dialog dialog;
    private ImageButton deleteButton;
    private View topView, bottomView;

    private DeleteContract presenter;

    /**
     * The taken time is multiplied by 1000 for formatters that take milliseconds; the L suffix
     * makes the product a long, e.g. 1,600,000,000 becomes 1,600,000,000,000 without overflowing
     * int.
     */
    private void showFileInfo(FileBean bean){
        long time = bean.getTakenTime()*1000L;
        titleView.setText(DateTimeUtils.formatDate(time));
        subtitleView.setText(DateTimeUtils.formatLongDate(time));
    }

    /**
     * Needs files already loaded, because it shows the first file's dates; an empty list throws at
     * files.get(0).
     */
    private void initViews() {
        initDeleteDialog();
        topHideAnim = AnimationUtils.loadAnimation(this,R.anim.top_hide);
        topShowAnim = AnimationUtils.loadAnimation(this,R.anim.top_show);
        bottomHideAnim = AnimationUtils.loadAnimation(this,R.anim.bottom_hide);
        bottomShowAnim = AnimationUtils.loadAnimation(this,R.anim.bottom_show);

        rootLayout = findViewById(R.id.root_layout);

        bottomView = findViewById(R.id.rl_bottom);
        topView = findViewById(R.id.rl_top);
        pager = findViewById(R.id.vp);

        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_title_detail);
        // Shows file 0 before any page is selected; when the start index is not 0, setCurrentItem
        // in onCreate fires onPageSelected, which replaces it.
        showFileInfo(files.get(0));
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        deleteButton = findViewById(R.id.ib_delete);
        deleteButton.setOnClickListener(v -> dialog.show());
        findViewById(R.id.tv_info).setOnClickListener(v -> showItemInfo());
        findViewById(R.id.btn_addto).setOnClickListener(v -> {
            // The album screen takes a set of file ids and the share screen a list of ids as
            // strings, each passed as one Serializable extra holding only the current file.
            Set<Integer> set = new HashSet<>();
            set.add(files.get(currentIndex).getFileId());
            Intent intent = new Intent(ImagePagerActivity.this, AddPicture2OthreAlbumActivity.class);
            intent.putExtra("set", (Serializable) set);
            startActivity(intent);
        });
        findViewById(R.id.ib_share).setOnClickListener(v -> {
            List<String> list = new ArrayList<>();
            list.add(""+files.get(currentIndex).getFileId());
            Intent intent = new Intent(ImagePagerActivity.this, ShareActivity.class);
            intent.putExtra("list", (Serializable) list);
            startActivity(intent);
        });
    }

    /**
     * The local currentIndex shadows the field and is read straight from the pager. For a page
     * that already exists, FragmentStatePagerAdapter.instantiateItem returns that fragment instead
     * of a new one, and the fragment toggles its own detail panel.
     */
    private void showItemInfo() {
        int currentIndex = pager.getCurrentItem();
        Fragment item = (Fragment) pagerAdapter.instantiateItem(pager, currentIndex);
        // Pages that are not an ImageDetailFragment are cast to FilePreviewFragment.
        if (item instanceof ImageDetailFragment) {
            ((ImageDetailFragment)item).toggleScroll();
        } else {
            ((FilePreviewFragment)item).toggleScroll();
        }
    }

    /**
     * Builds the bottom action sheet once; its delete entry reads currentIndex when tapped, so it
     * deletes the page shown at that moment, not the one shown when the dialog was built.
     */
    private void initDeleteDialog(){
        dialog = new Dialog(this,R.style.ActionSheetDialogStyle);
        View dialogView = getLayoutInflater()
                .inflate(R.layout.photo_delete_dialog,null);
        TextView deleteItemTxtView = (TextView) dialogView
                .findViewById(R.id.tv_delete);
        deleteItemTxtView.setText(R.string.deleteOneItem);
        deleteItemTxtView.setOnClickListener(v -> {
            deleteCurrentFile();
            dialog.dismiss();
        });
        View cancelTxtView = dialogView
                .findViewById(R.id.tv_cancel);
        cancelTxtView.setOnClickListener(v ->  dialog.dismiss());
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            //调节底部的间距
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 20;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Only starts the request; the list and the pager change later, in onDeleteSuccess, when the
     * presenter reports back.
     */
    private void deleteCurrentFile() {
        FileBean file = files.get(currentIndex);
        presenter.deleteFile(file);
    }

    /**
     * Removes by equals() from the same list the adapter holds. Because the adapter returns
     * POSITION_NONE, every page is rebuilt. Result code 9 tells the caller that something was
     * deleted. With no file left the screen closes; otherwise the header shows the file now on
     * the current page, which the pager does not report when its index stays the same.
     */
    @Override
    public void onDeleteSuccess(FileBean file) {
        dismissProgress();
        files.remove(file);
        pagerAdapter.notifyDataSetChanged();
        setResult(9);
        if (files.isEmpty()) {
            finish();
            return;
        }
        showFileInfo(files.get(pager.getCurrentItem()));
    }

    /**
     * On failure the list and page stay as they were; only the loading view closes and the message
     * is shown.
     */
    @Override
    public void showError(String msg) {
        dismissProgress();
        showToastMessage(msg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The base flag lays the content out behind the status bar; hiddenUiFlags adds FULLSCREEN to
     * hide the status bar too. onCreate starts with the base flag.
     */
    private int layoutFlags=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private int hiddenUiFlags = layoutFlags | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * Each call switches between two states: bars shown on white with the status bar, or bars gone
     * on black with the status bar hidden.
     */
    public void toggleBars() {
        topView.startAnimation(detailVisible ? topShowAnim : topHideAnim );
        bottomView.startAnimation(detailVisible ? bottomShowAnim : bottomHideAnim);
        topView.setVisibility(detailVisible ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(detailVisible ? View.VISIBLE : View.GONE);
        rootLayout.setBackgroundColor(getColorValue(detailVisible ? R.color.white : R.color.black));
        getWindow().getDecorView().setSystemUiVisibility(detailVisible ? layoutFlags : hiddenUiFlags);
        detailVisible = !detailVisible;
    }

    @Override
    public void showProgress(String msg) {
        super.showLoadingWithMessage(msg);
    }

    /**
     * Only ever hides: when the bars are already hidden, detailVisible is true and nothing
     * happens.
     */
    public void hideBarsIfShown() {
        if (!detailVisible) {
            toggleBars();
        }
    }

    public void dismissProgress() {
        super.dismissLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        getWindow().getDecorView().setSystemUiVisibility(layoutFlags);
        // Start page; 0 when the caller passes no index.
        currentIndex = getIntent().getIntExtra("image_index", 0);
        // A missing entry gives null and fails in initViews. The entry is removed when the screen
        // finishes, so it must be stored again before each launch; a recreated screen still finds
        // it.
        files = (ArrayList<FileBean>) MemoryStore.getInstance().get("TAG_IMAGE_PAGER");
        presenter = new DeletePresenter(this);
        // initViews runs before the adapter is created, so the pager view is already found when
        // setAdapter is called below.
        initViews();

        pagerAdapter = new ImagePagerAdapter(files , this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        if (pager.getAdapter() != null)
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                   // Keeps the field in step with swipes, so the delete, share and add-to-album
                   // actions use the visible file.
                   currentIndex = position;
                    showFileInfo(files.get(position));
                }
            });

        // A saved position overrides the intent extra, so after recreation the pager returns to
        // the page the user left.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(POSITION_STATE);
        }

        // Runs after the listener is attached, so a non-zero start fires onPageSelected and the
        // header updates.
        pager.setCurrentItem(currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed only to be recreated, which is what
        // keeps the list in that case.
        if (isFinishing()) {
            MemoryStore.getInstance().remove("TAG_IMAGE_PAGER");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's own current item rather than the field.
        outState.putInt(POSITION_STATE, pager.getCurrentItem());
    }
}
