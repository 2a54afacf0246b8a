/*
 * Hosts two child screens, a photo grid and an album list, and switches between them with a
 * segment control inside the R.id.tv_wifi_name container. It also drives a shared toolbar that has
 * a normal row and an edit row. The grid reports selection changes through a callback that feeds
 * updateSelectionUi. The album screen is told directly to enter, toggle or leave its edit mode.
 * The text on toolText doubles as mode state: onClick and handleBackPressed compare it with string
 * resources to decide what a tap or back press does. All view fields are set in initViews, called
 * from onCreateView, so every other method depends on the view having been created.
 */
package com.rallerex.storage.fragment.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.photo.album.PhotoAlbumFragment;
import com.rallerex.storage.showUploadAlumPhotoActivity.LocalAlbumActivity;
import com.rallerex.storage.view.SegmentControlView;

import java.util.Set;

public class PhotoFragment extends BaseFragment implements View.OnClickListener, SegmentControlView.OnSegmentChangedListener {

    private SegmentControlView segmentControl;
    /**
     * Fully qualified because the grid class has the same simple name as this one.
     */
    private com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment photoGridFragment;
    private PhotoAlbumFragment albumFragment;
    /**
     * The child that is currently shown; selectedFragment is only a scratch value inside
     * onSegmentChanged.
     */
    private Fragment currentFragment;
    private Fragment selectedFragment;
    private View rootView;
    
    private RelativeLayout normalToolbar, editToolbar;
    private TextView toolText, cancelText, selectAllText;
    private TextView selectCountText;
    private ImageView toolImage;

    private void initViews() {
        segmentControl = rootView.findViewById(R.id.sc);
        segmentControl.setOnSegmentChangedListener(this);
        
        normalToolbar = rootView.findViewById(R.id.tool_rl1);
        editToolbar = rootView.findViewById(R.id.tool_rl2);
        toolText = rootView.findViewById(R.id.tool_tv);
        cancelText = rootView.findViewById(R.id.tool_tv1);
        selectAllText = rootView.findViewById(R.id.tool_tv2);
        selectCountText = rootView.findViewById(R.id.tv_select_count);
        toolImage = rootView.findViewById(R.id.tool_iv);
        
        toolImage.setOnClickListener(this);
        toolText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        
        // The grid is made selectable up front, and its selection changes are routed to
        // updateSelectionUi, so the count label tracks what the user picks.
        photoGridFragment = new com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment();
        photoGridFragment.setCallback(new com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment.SelectionCallback() {
            @Override
            public void onSelectionChanged(Set<FileBean> selected, boolean isAll) {
                updateSelectionUi(selected.size(), isAll);
            }
        });
        photoGridFragment.setSelectable(true);
        
        albumFragment = new PhotoAlbumFragment();
        currentFragment = photoGridFragment;
        // The first child is placed with replace; later switches only hide and show children, so
        // each keeps its state and scroll position.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tv_wifi_name, currentFragment)
                .commit();
    }

    @Override
    public void onSegmentChanged(int position) {
        // Position 0 is the grid and any other position is the album list. Switching to albums
        // resets the label to edit and forces the album list out of edit mode; the grid's edit
        // toolbar is not touched here.
        if (position == 0) {
            selectedFragment = photoGridFragment;
            toolText.setText(getString(R.string.global_choose));
        } else {
            selectedFragment = albumFragment;
            toolText.setText(getString(R.string.global_edit));
            ((PhotoAlbumFragment)selectedFragment).exitEditMode();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A child is added on its first visit and only shown afterwards, so neither is added
        // twice.
        if (!selectedFragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.tv_wifi_name, selectedFragment).commit();
        } else {
            transaction.hide(currentFragment).show(selectedFragment).commit();
        }
        currentFragment = selectedFragment;
    }
    
    /**
     * A count of 0 shows a prompt instead of a number; a count of 3 fills the format string with
     * 3. isAll makes selectAllText name the next action, deselect. selectAllText is only set in
     * initViews, so callers must come after onCreateView.
     */
    public void updateSelectionUi(int count, boolean isAll) {
        // selectCountText may be missing from the layout, hence the null check; selectAllText has
        // no such guard.
        if (selectCountText != null) {
            if (count == 0) {
                selectCountText.setText(R.string.global_choose_item);
            } else {
                // The format string gets the count as its argument, for example 3 gives the format
                // filled with 3.
                selectCountText.setText(String.format(getString(R.string.global_select_item_count), count));
            }
        }
        selectAllText.setText(isAll ? getString(R.string.global_deselect_all) : getString(R.string.global_select_all));
    }
    
    public void exitEditMode() {
        // Only the grid's edit state is reset here; album edit mode is left through
        // PhotoAlbumFragment.exitEditMode instead.
        if (currentFragment instanceof com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment) {
            editToolbar.setVisibility(android.view.View.GONE);
            normalToolbar.setVisibility(android.view.View.VISIBLE);
            selectAllText.setText(getString(R.string.global_select_all));
            ((com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment)currentFragment).setEditing(false);
            ((com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment)currentFragment).clearSelection();
        }
    }
    
    public boolean handleBackPressed() {
        if (currentFragment instanceof com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment) {
            // Grid edit mode is recognised by the normal toolbar being hidden, which is how the
            // tool_tv branch of onClick enters it.
            if (normalToolbar.getVisibility() == android.view.View.GONE) {
                // In edit mode
                exitEditMode();
                return false;
            }
        } else if (currentFragment instanceof PhotoAlbumFragment) {
            // Album edit mode is recognised by the label reading complete, the text onClick sets
            // when it turns editing on.
            if (toolText.getText().toString().equals(getString(R.string.global_complete))) {
                toolText.setText(getString(R.string.global_edit));
                ((PhotoAlbumFragment)currentFragment).exitEditMode();
                return false;
            }
        }
        // True means no edit mode was left, so the back press was not used up here.
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result, whatever its request code, takes the grid out of edit mode.
        if (resultCode == Activity.RESULT_OK) {
            exitEditMode();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_iv:
                // Create Album or Enter Local Album
                if (toolText.getText().toString().equals(getString(R.string.global_choose))) {
                    Intent intent = new Intent(getContext(), LocalAlbumActivity.class);
                    intent.putExtra("position", "local");
                    startActivity(intent);
                } else {
                    albumFragment.showCreateAlbumDialog();
                }
                break;
            case R.id.tool_tv:
                // Choose / Edit / Complete
                if (currentFragment instanceof com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment) {
                    // Enter Edit Mode
                    normalToolbar.setVisibility(android.view.View.GONE);
                    editToolbar.setVisibility(android.view.View.VISIBLE);
                    ((com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment)currentFragment).setEditing(true);
                    updateSelectionUi(0, false);
                } else {
                    // Album
                    if (toolText.getText().toString().equals(getString(R.string.global_edit))) {
                        toolText.setText(getString(R.string.global_complete));
                    } else {
                        toolText.setText(getString(R.string.global_edit));
                    }
                    ((PhotoAlbumFragment)currentFragment).toggleEditMode();
                }
                break;
            case R.id.tool_tv1:
                // Cancel Edit Mode
                exitEditMode();
                break;
            case R.id.tool_tv2:
                // Select All / Deselect All
                if (currentFragment instanceof com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment) {
                    // The label decides the action and is flipped first: reading select all
                    // selects everything and then offers deselect.
                    if (selectAllText.getText().toString().equals(getString(R.string.global_select_all))) {
                        selectAllText.setText(getString(R.string.global_deselect_all));
                        ((com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment)currentFragment).selectAll();
                    } else {
                        selectAllText.setText(getString(R.string.global_select_all));
                        ((com.rallerex.storage.fragment.gallery.page.photos.PhotoFragment)currentFragment).clearSelection();
                    }
                }
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must be inflated before initViews, which looks up every view from rootView.
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        initViews();
        return rootView;
    }
}
