/*
 * Shows a bottom action bar for photos, with add-to, share and delete buttons that are enabled or
 * disabled together. The enabled state is driven by the count the caller passes in. A click
 * reports only the action type to the listener; no files are passed with it. The fragment adds and
 * removes itself under the tag "PhotoTabBar" with commitNowAllowingStateLoss, so each transaction
 * runs before the call returns and is allowed even after the host's state has been saved.
 */
package com.rallerex.storage.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoBottomBarFragment extends Fragment implements View.OnClickListener {
    private ImageButton shareButton;
    private ImageButton deleteButton;
    private Button addToButton;
    private PhotoActionListener listener;
    private List<FileBean> selectedFiles = new ArrayList<>();
    private FragmentManager fragmentManager;


    public PhotoBottomBarFragment(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Binds the three buttons and makes this fragment their click handler. It must run before
     * setButtonsEnabled touches them.
     */
    private void bindViews(View view) {
        this.addToButton = view.findViewById(R.id.btn_addto);
        this.shareButton = view.findViewById(R.id.ib_share);
        this.deleteButton = view.findViewById(R.id.ib_delete);
        this.addToButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
    }

    /**
     * Removes whichever fragment holds the "PhotoTabBar" tag, if any, synchronously.
     */
    public void removeFromContainer() {
        final Fragment photoTabBar = this.fragmentManager.findFragmentByTag("PhotoTabBar");
        if (photoTabBar != null) {
            this.fragmentManager.beginTransaction().remove(photoTabBar).commitNowAllowingStateLoss();
        }
    }

    /**
     * Any positive count enables all three buttons at full alpha. A count of 0 or less disables
     * them at alpha 0.5, so 0 disables and 3 enables. Call this only after onViewCreated has bound
     * the buttons.
     */
    public void setButtonsEnabled(int selectedCount) {
        final boolean enabled = selectedCount > 0;
        this.addToButton.setEnabled(enabled);
        this.addToButton.setAlpha(enabled ? 1.0F : 0.5F);
        this.shareButton.setEnabled(enabled);
        this.shareButton.setAlpha(enabled ? 1.0F : 0.5F);
        this.deleteButton.setEnabled(enabled);
        this.deleteButton.setAlpha(enabled ? 1.0F : 0.5F);
    }

    public void setListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    public void addToContainer(int containerId) {
        final FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.add(containerId, this, "PhotoTabBar").commitNowAllowingStateLoss();
    }

    /**
     * Matches the clicked view by identity. Clicks are dropped while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v == this.addToButton) {
            if (this.listener == null) {
                return;
            }
            this.listener.onPhotoAction(PhotoActionType.ADD_TO);
        } else if (v == this.shareButton) {
            if (this.listener == null) {
                return;
            }
            this.listener.onPhotoAction(PhotoActionType.SHARE);
        } else if (v == this.deleteButton) {
            if (this.listener == null) {
                return;
            }
            this.listener.onPhotoAction(PhotoActionType.DELETE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_tabbar, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_slide_out);
        this.getView().startAnimation(animation);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The buttons start disabled until the caller reports how many items are selected.
        this.bindViews(view);
        this.setButtonsEnabled(0);
        final Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_slide_in);
        view.startAnimation(animation);
    }

    /**
     * Receives the chosen action only; the listener must track the selection itself.
     */
    public interface PhotoActionListener {
        void onPhotoAction(PhotoActionType actionType);
    }

    public enum PhotoActionType {
        SHARE,
        ADD_TO,
        DELETE
    }
}
