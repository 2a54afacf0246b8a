/*
 * Builds the "me" screen. It is a set of rows that each open a management or settings activity,
 * plus a header with the user's phone and avatar, a badge counting pending transfers and an icon
 * for the current device state. refreshData runs from onStart and whenever the fragment is
 * un-hidden. It recounts transfer tasks and shows the user info cached in ObjectFileStore, asking
 * BoxApi only when no cached copy exists. Device-state updates arrive only between onResume and
 * onPause, while the fragment is registered with DeviceManager. A result from the transfer list is
 * passed on to MainActivity.
 */
package com.rallerex.storage.fragment.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.local.selectLocalPathForDownloadActivity;
import com.rallerex.storage.activity.me.MeAccountActivity;
import com.rallerex.storage.activity.me.MeBkbManagerActivity;
import com.rallerex.storage.activity.me.MeDeveloperActivity;
import com.rallerex.storage.activity.me.MeDevicesManagementActivity;
import com.rallerex.storage.activity.me.MeFunctionActivity;
import com.rallerex.storage.activity.me.MeSettingsActivity;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.showMeTransferActivity.MeTransferActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.TransferManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MeFragment extends BaseFragment implements View.OnClickListener, DeviceManager.DeviceListListener {

    /**
     * Guards refreshData from touching transferCountText before bindViews has filled the view
     * fields, since onHiddenChanged could otherwise reach it first; it is never reset here.
     */
    private boolean viewReady = false;
    /**
     * Last user info read from ObjectFileStore, written both on the main thread and in the network
     * callback; null until a read succeeds, and passed as-is to the settings screen.
     */
    private UserInfoRespBean userInfo;
    RelativeLayout accountLayout;
    RelativeLayout bkbLayout;
    RelativeLayout transferLayout;
    RelativeLayout functionLayout;
    RelativeLayout settingLayout;
    RelativeLayout deviceInfoLayout;
    private ImageView avatarView;
    private TextView phoneText;
    private ImageView syncStatusIcon;
    private TextView transferCountText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the inflater has no parent to apply the layout's root layout_
        // attributes against; the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.me, null, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        accountLayout = v.findViewById(R.id.rl_me_account);
        bkbLayout = v.findViewById(R.id.rl_bkb_manager_layout);
        transferLayout = v.findViewById(R.id.rl_transfer_list);
        functionLayout = v.findViewById(R.id.rl_function);
        settingLayout = v.findViewById(R.id.rl_setting);
        deviceInfoLayout = v.findViewById(R.id.rl_device_info);
        transferCountText = v.findViewById(R.id.tv_transferCount);
        syncStatusIcon = v.findViewById(R.id.iv_sync_status);
        phoneText = (TextView) findView(v,R.id.tv_count);
        avatarView = (ImageView) findView(v, R.id.iv_mine);

        // The developer row gets the shared click listener without being kept in a field, since
        // nothing else here touches it.
        v.findViewById(R.id.rl_developer).setOnClickListener(this);

        accountLayout.setOnClickListener(this);
        bkbLayout.setOnClickListener(this);
        transferLayout.setOnClickListener(this);
        functionLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        deviceInfoLayout.setOnClickListener(this);
        // Set only after every view field and listener is in place, so refreshData never sees a
        // half-bound view.
        viewReady = true;

    }

    /**
     * Posted to the UI thread because it is also reached from the network callback in refreshData,
     * which does not run on the main thread. A fragment that has left its screen shows nothing.
     */
    private void showUserInfo() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads userInfo when the runnable runs, so it shows whatever refreshData stored
                // most recently, even if that changed after posting.
                phoneText.setText(userInfo.getPhone());
                // With no avatar URL the current image is left as it is; the placeholder is
                // applied only through Glide.
                if (userInfo.getAvatar_URL() != null) {
                    // Circle-cropped avatar; the same default drawable shows while loading and on
                    // a load error.
                    RequestOptions options = new RequestOptions()
                            .circleCrop()
                            .placeholder(R.drawable.me_avatar)
                            .error(R.drawable.me_avatar);

                    ImageLoader.loadUrl(getContext(), userInfo.getAvatar_URL(), avatarView, options);
                }
            }
        });
    }

    public void refreshData() {
        if (viewReady) {
            // Badge counts downloads plus uploads: 3 + 97 = 100 shows "99+", 5 shows "5", and 0
            // hides the badge.
            int count = TransferManager.getInstance().getDownloadTasks().size() + TransferManager.getInstance().getUploadTasks().size();
            if (count == 0) {
                transferCountText.setVisibility(View.GONE);
            } else {
                transferCountText.setVisibility(View.VISIBLE);
                transferCountText.setText(count > 99 ? "99+" : ("" + count));
            }
        }
        try {

            // The cached copy wins: when present it is shown and no network request is made.
            userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
            if(userInfo != null) {
                showUserInfo();
                return;
            }

            // Fetch the user info from the server; it is stored locally before the response arrives
            BoxApi.getUserInfo(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response acResponse) {
                    // The response body is never read; what is displayed comes only from the
                    // store. This runs off the main thread, which is why showUserInfo posts its
                    // work.
                    userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
                    if(userInfo != null) {
                        showUserInfo();
                    }
                }
            });
        } catch (Exception e) {
            // A failure in reading the store or in starting the request is only logged, and the
            // screen keeps what it showed before.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide switching does not go through onStart, so data is refreshed here each time the
        // fragment becomes visible.
        if(!hidden) {
            refreshData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the transfer list is started with request code 0xff (see the transfer row), and
        // only result code 0xff0 from it makes MainActivity refresh its dynamic fragment.
        if (requestCode == 0xff && resultCode == 0xff0) {
            if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
                return;
            }

            try {
                ((MainActivity)getActivity()).refreshDynamicFragment();
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent it;
        // Each row builds the intent for its activity and falls through to one startActivity call;
        // rows that are not matched return without starting anything.
        switch (view.getId()) {
            case R.id.rl_me_account:
                it = new Intent(getContext(), MeAccountActivity.class);

                break;
            case R.id.rl_bkb_manager_layout:
                it = new Intent(getActivity(), MeBkbManagerActivity.class);
                break;
            case R.id.rl_transfer_list:
                // The transfer row returns early because it is started for a result that
                // onActivityResult handles.
                Intent intent = new Intent(getActivity(), MeTransferActivity.class);
                startActivityForResult(intent, 0xff);
                return;

            case R.id.rl_function:

                it = new Intent(getActivity(), MeFunctionActivity.class);

                break;
            case R.id.rl_setting:

                it = new Intent(getActivity(), MeSettingsActivity.class);
                // The settings screen gets the current userInfo, which is null if no read has
                // succeeded yet.
                it.putExtra("userInfoRespBean", userInfo);
                break;
            case R.id.rl_device_info:

                it = new Intent(getActivity(), MeDevicesManagementActivity.class);
                break;
            case R.id.me_setting_path:

                it = new Intent(getContext(), selectLocalPathForDownloadActivity.class);
                // The picker is given the current download path from AppPrefs.
                it.putExtra("path", AppPrefs.getDownloadPath(getContext()));
                break;
            case R.id.rl_developer:

                it = new Intent(getActivity(), MeDeveloperActivity.class);
                break;
            default:
                return;
        }
        startActivity(it);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so DeviceManager holds this fragment only while it
        // is resumed.
        DeviceManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDevicesChanged(List<DeviceInfo> devices) {
        // The devices list itself is ignored; the icon follows DeviceManager's single current
        // device.
        DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
        if (device != null) {
            syncStatusIcon.setVisibility(View.VISIBLE);
            // SYNCING or BACKUP shows the sync indicator; any other state shows the USB status
            // icon.
            syncStatusIcon.setImageResource((device.getState() == DeviceInfo.State.SYNCING || device.getState() == DeviceInfo.State.BACKUP) ? R.drawable.sync_indicator : R.drawable.status_usb);
        } else {
            // With no current device the icon is hidden.
            syncStatusIcon.setVisibility(View.GONE);
        }
    }
}
