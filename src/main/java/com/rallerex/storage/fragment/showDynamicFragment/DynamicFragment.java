/*
 * Drives the dynamic feed screen: a RecyclerView of activity entries topped by header views for
 * storage usage, local files not yet backed up, a cable-backup device card and transfer progress.
 * ShowDynamicPresenter results come back through the ShowDynamicView methods here, which fill the
 * shared mDynamicList rendered by DynamicAdapter and update the headers. Lifecycle order matters:
 * onCreate registers the GlobalUpdater, transfer and media listeners, onCreateView builds the
 * presenter and adapter, and onViewCreated starts the box login that leads to the first
 * GlobalUpdater pass. Header views only exist after showLoading has run, and callbacks that touch
 * them rely on that. TransferManager state is often read on worker threads, with view changes
 * posted back through uiHandler or runOnUiThread.
 */
package com.rallerex.storage.fragment.showDynamicFragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Progress;
import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.MusicPlayerActivity;
import com.rallerex.storage.activity.dynamic.MoreFileActivity;
import com.rallerex.storage.activity.dynamic.MoreImageActivity;
import com.rallerex.storage.activity.dynamic.SystemEventActivity;
import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.bean.SystemEvent;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.MemoryCountBean;
import com.rallerex.storage.fragment.showDynamicFragment.presenter.ShowDynamicPresenter;
import com.rallerex.storage.fragment.showDynamicFragment.presenter.ShowDynamicPresenterImpl;
import com.rallerex.storage.fragment.showDynamicFragment.view.ShowDynamicView;
import com.rallerex.storage.fragment.showDynamicFragment.view.activity.StorageCapacityStatusActivity;
import com.rallerex.storage.fragment.showDynamicFragment.view.adapter.DynamicAdapter;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showImagePagerActivity.view.VideoActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.showMeTransferActivity.MeTransferActivity;
import com.rallerex.storage.showUploadAlumPhotoActivity.UploadAlbumPhotoActivity;
import com.rallerex.storage.util.FileMetaUtil;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.ChangeObserver;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.StringUtil;
import com.rallerex.storage.util.TransferManager;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.DensityUtil;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.LoginManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as adapter child-click listener, GlobalUpdater callback, the presenter's view and a
 * DeviceManager listener at once; most of these callbacks return early when getActivity() is null,
 * so late calls after detach do nothing.
 */
public class DynamicFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, GlobalUpdater.UpdateCallback, ShowDynamicView, DeviceManager.DeviceListListener {

	private com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout;

	private RecyclerView recyclerView;

	private DynamicAdapter adapter;

	private View backupRemindView;

	private RelativeLayout wifiNameLayout;

	//同步传输
	private TextView downloadCountText;
	private ImageView statusChangeImage;
	/**
	 * Offset passed to loadNextPage; appendItems resets it to 0 and showItems adds 20 per appended
	 * page, so two loaded pages leave it at 40.
	 */
	private int pageOffset;
	private ImageView localPicImage;
	private TextView localPicCountText;

	private ShowDynamicPresenter presenter;
	/**
	 * Counts failed box logins in ensureBoxLogin; retries stop once it reaches 3, and only the
	 * first successful load resets it to 0.
	 */
	int retryCount = 0;
	private View rootView;
	private TextView fileCountText;
	private View transmissionView;
	private TextView memorySizeText;
	private LinearLayout expandLayout;
	private TextView useItemText;
	private View cableBackupView;
	private TextView todayBackupText;
	/**
	 * Registered on MediaStore external images from onCreate to onDestroy; it is built with
	 * uiHandler, whose message case 1 refreshes the backup reminder and resets this observer's
	 * notified count.
	 */
	private ChangeObserver mediaObserver;
	private View netStatusLayout;
	private View netStatusProgress;
	private TextView netStatusText;

	private Button backupButton;
	private TextView systemEventText;

	/**
	 * Backing list handed to DynamicAdapter; appendItems clears it, showItems appends pages and
	 * notifies, and onItemChildClick indexes it by adapter position.
	 */
	private List<ActivityBean> mDynamicList = new ArrayList<>();
	/**
	 * Local files awaiting backup; it is written on the UI thread in showBackupRemind and from a
	 * worker thread in backupListener.onFinished, which is why it is a CopyOnWriteArrayList.
	 */
	private List<DynamicFileBean> mBackupLocalPhotoList = new CopyOnWriteArrayList<>();
	private ProgressBar progressBar;
	private MemoryCountBean mMemoryCountBean;
	private TextView transferPausedText;
	private String lastTag="";

	/**
	 * Wires the transfer header: tapping it opens MeTransferActivity with request code 255, which
	 * onActivityResult checks, and tapping the progress area toggles pause and start. It then
	 * reads the task counts on a new thread and applies them through uiHandler, so
	 * transmissionView must already be inflated.
	 */
	private void bindTransmissionView() {
		RelativeLayout rl_pb = (RelativeLayout) findView(transmissionView, R.id.rl_pb);
		downloadCountText = (TextView) findView(transmissionView, R.id.tv_download_count);
		statusChangeImage = (ImageView) findView(transmissionView, R.id.iv_status_change);
		progressBar = (ProgressBar) findView(transmissionView, R.id.pb);
		transferPausedText = (TextView) findView(transmissionView, R.id.transfer_paused);
		transmissionView.setOnClickListener(v -> {
			Intent intent =new Intent(getContext(), MeTransferActivity.class);
			startActivityForResult(intent, 255);
		});
		rl_pb.setOnClickListener(v -> {
			// Toggling needs write-storage permission; otherwise it is requested with code 2, the
			// same code onRequestPermissionsResult handles.
			if (PermissionUtil.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Any active download or upload means this tap pauses; with none active it starts
				// transfers and hides the paused label.
				if (TransferManager.getInstance().hasActiveDownloads()
						|| TransferManager.getInstance().hasActiveUploads()){
					presenter.pauseUpload(statusChangeImage);
				}else {
					presenter.startUpload(statusChangeImage);
					transferPausedText.setVisibility(View.GONE);
				}
			} else {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
			}

		});
		// The task lists are queried off the main thread; the count and the backing-up flag are
		// captured here and only the posted block touches views.
		new Thread(() -> {
			int taskCount = TransferManager.getInstance().getDownloadTasks().size() +
					TransferManager.getInstance().getUploadTasks().size();

			boolean backingUp = isBackingUp();
			uiHandler.post(() -> {
				// The radio state is re-read from TransferManager when the posted block runs, so
				// it can differ from the captured backingUp flag.
				if (getActivity() != null&&getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).setDynamicRadioEnabled(isBackingUp());
				}
				refreshTransmissionView();
				// The remaining count is downloads plus uploads, e.g. 3 queued downloads and 2
				// uploads show 5.
				downloadCountText.setText(String.format(getString(R.string.global_remain_item_count), taskCount));
				if (backingUp && statusChangeImage != null) {
					statusChangeImage.setImageResource(R.drawable.icn_list_pause);
				} else if (statusChangeImage != null){
					statusChangeImage.setImageResource(R.drawable.icn_list_start);
				}
			});
		}).start();
	}

	/**
	 * Only the total is shown, formatted with grouping separators, so 12345 appears as "12,345";
	 * nothing happens unless the fragment is added and the file count view exists.
	 */
	@Override
	public void updateProgress(long downloaded, int total, long totalBytes) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理

		if (isAdded() && fileCountText != null) {
			DecimalFormat df = new DecimalFormat("#,###");
			fileCountText.setText(df.format(total));
		}
	}

	/**
	 * Keeps the transmission header present only while TransferManager holds any download or
	 * upload task; the getParent check stops the same view being added twice, and the work runs on
	 * the UI thread because it changes adapter headers.
	 */
	private void refreshTransmissionView() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(() -> {
				if (TransferManager.getInstance().getDownloadTasks().size() +
						TransferManager.getInstance().getUploadTasks().size() == 0) {
					adapter.removeHeaderView(transmissionView);
				} else {
					if (transmissionView.getParent() == null) {
						adapter.addHeaderView(transmissionView);
					}
				}
			});
		}
	}


	/**
	 * position indexes mDynamicList directly. rl1 and rl2 open the entry's first or second file,
	 * thumbnail and iv2 to iv4 choose image index 0 to 3 before falling through to the image
	 * pager, tv_title opens MoreFileActivity unless the file type is 2, and any other id is
	 * ignored.
	 */
	@Override
	public void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {

		ActivityBean bean = mDynamicList.get(position);
		Log.d("DynamicFragment", "onItemChildLongClick: "+bean);
		Intent intent;
		int imageIndex;
		switch (view.getId()) {
			case R.id.rl1: {
				starPhoto(bean.getFileList().get(0),bean);
				return;
			}
			case R.id.rl2:
				starPhoto(bean.getFileList().get(1),bean);
				return;
			case R.id.thumbnail:
				imageIndex = 0;
				break;
			case R.id.iv2:
				imageIndex = 1;
				break;
			case R.id.iv3:
				imageIndex = 2;
				break;
			case R.id.iv4:
				imageIndex = 3;
				break;
			case R.id.tv_title:
				if (bean.getFileType() != 2) {
					intent = MoreFileActivity.createIntent(getActivity(), bean);
					startActivity(intent);
				}
				return;
			default:
				return;
		}
		// The fourth slot doubles as a "more" entry: with more than four files, e.g. 7, tapping
		// iv4 opens MoreImageActivity instead of the pager.
		if (view.getId() == R.id.iv4 && bean.getFileCount() > 4) {
			intent = MoreImageActivity.createIntent(getActivity(), bean, bean.getDeviceName()+" 上传");
			startActivity(intent);
		} else {
			Intent photoIntent = new Intent(getContext(), ImagePagerActivity.class);
			// The file list goes through MemoryStore under "TAG_IMAGE_PAGER" rather than the
			// intent; the intent only carries the start index and the total count.
			MemoryStore.getInstance().put("TAG_IMAGE_PAGER",bean.getFileList());
			photoIntent.putExtra("image_index", imageIndex);
			photoIntent.putExtra("IMAGE_COUNT", bean.getFileCount());
			startActivity(photoIntent);
			if (getActivity() != null) {
				// Zero animation ids switch off the activity transition.
				getActivity().overridePendingTransition(0, 0);
			}
		}


	}

	/**
	 * Routes a file by type: audio opens MusicPlayerActivity with the whole entry's file list and
	 * the clicked file's position, type 3 from FileUtil.getFileType opens VideoActivity, and
	 * anything else goes to FileUtil.openFile.
	 */
	public void starPhoto(FileBean bean, ActivityBean activityBean) {
		if (FileUtil.isAudioFile(bean.getFileName())) {
			List list = new ArrayList<>();
			int index = 0;
			// index ends at the last position whose file name equals the clicked one, e.g. names
			// [a, b, c] with b clicked give 1; with duplicate names the later match wins, and with
			// no match it stays 0.
			for (int i = 0; i < activityBean.getFileList().size(); i++) {
				list.add(activityBean.getFileList().get(i));

				if (activityBean.getFileList().get(i).getFileName().equals(bean.getFileName())) {
					index = list.size()-1;
				}
			}
			Intent intent = new Intent(getContext(), MusicPlayerActivity.class);
			intent.putExtra("list", (Serializable) list);
			intent.putExtra("index",index);
			startActivity(intent);
		} else if (FileUtil.getFileType(bean.getFileName()) == 3) {
			Intent intent = new Intent(getContext(), VideoActivity.class);
			intent.putExtra("bean", bean);
			startActivity(intent);
		} else {
			FileUtil.openFile(getContext(), bean);
		}

	}


	/**
	 * Draws a stacked usage bar as five zero-width children whose layout weights are the category
	 * sizes, so each segment's width follows its share. The first call creates them in the order
	 * photo, video, music, document, other; later calls only update weights by child index 0 to 4.
	 * Sizes 2, 1, 1, 0, 0 give photo half the bar and video and music a quarter each.
	 */
	private void buildStorageBar(LinearLayout llStorage, float photoSize, float videoSize, float musicSize, float docSize, float otherSize) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理

		if (llStorage.getChildCount() > 0) {
			try {
				View childAt = llStorage.getChildAt(0);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childAt.getLayoutParams();
				params.weight = photoSize;
				childAt.setLayoutParams(params);

				View childAt1 = llStorage.getChildAt(1);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) childAt1.getLayoutParams();
				params1.weight = videoSize;
				childAt1.setLayoutParams(params1);

				View childAt2 = llStorage.getChildAt(2);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) childAt2.getLayoutParams();
				params2.weight = musicSize;
				childAt2.setLayoutParams(params2);

				View childAt3 = llStorage.getChildAt(3);
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) childAt3.getLayoutParams();
				params3.weight = docSize;
				childAt3.setLayoutParams(params3);

				View childAt4 = llStorage.getChildAt(4);
				LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) childAt4.getLayoutParams();
				params4.weight = otherSize;
				childAt4.setLayoutParams(params4);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			View view1 = new View(getActivity());
			view1.setBackgroundColor(getColorValue(R.color.photoColor));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			params.weight = photoSize;
			view1.setLayoutParams(params);
			llStorage.addView(view1);

			View view2 = new View(getActivity());
			view2.setBackgroundColor(getColorValue(R.color.videoColor));
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			params1.weight = videoSize;
			view2.setLayoutParams(params1);
			llStorage.addView(view2);

			View view3 = new View(getActivity());
			view3.setBackgroundColor(getColorValue(R.color.musicColor));
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			params2.weight = musicSize;
			view3.setLayoutParams(params2);
			llStorage.addView(view3);

			View view4 = new View(getActivity());
			view4.setBackgroundColor(getColorValue(R.color.fileColor));
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			params3.weight = docSize;
			view4.setLayoutParams(params3);
			llStorage.addView(view4);

			View view5 = new View(getActivity());
			if (getActivity() != null) {
				// The "other" segment uses a drawable background instead of a plain color.
				view5.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.other_repeat_bg));
			}
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			params4.weight = otherSize;
			view5.setLayoutParams(params4);
			llStorage.addView(view5);
		}
	}

	/**
	 * On confirm, with write-storage permission, builds an UploadModel for every listed item on a
	 * new thread, starts them through TransferManager, then on the main thread shows the pause
	 * icon, re-adds the transmission header if needed and refreshes the backup state; without
	 * permission it requests it with code 2.
	 */
	private void showBackupAllDialog(List<DynamicFileBean> dataList) {
		if (getContext() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setNegativeButton(R.string.global_cancel, null);
			builder.setMessage(R.string.backupall_now);
			builder.setPositiveButton(R.string.global_confirm, (dialog, which) -> {
				// Runs before the permission check, so it happens whether or not the uploads
				// start.
				showEmptyView();
				if (PermissionUtil.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					refreshBackupStatus();
					new Thread(() -> {
						List<UploadModel> uploadModels = new ArrayList<>();
						int taskCount = TransferManager.getInstance().getDownloadTasks().size() +
								TransferManager.getInstance().getUploadTasks().size();
						for (DynamicFileBean item : dataList) {
							uploadModels.add(FileMetaUtil.buildUploadModel(item,null,getContext(),false));
						}
						TransferManager.getInstance().startUploads(uploadModels,true,getContext());
						uiHandler.post(() -> {
							statusChangeImage.setImageResource(R.drawable.icn_list_pause);

							refreshTransmissionView();
							dismissLoading();
							refreshBackupState();
						});
					}).start();
				} else {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
				}

			});
			builder.show();
		}
	}

	/**
	 * With a DeviceManager device in SYNCING state, the cable card shows its name and file count
	 * and the backup reminder is hidden; otherwise the card is hidden and the reminder shows only
	 * when mBackupLocalPhotoList is non-empty, so this method never leaves both visible.
	 */
	private void bindDeviceView(View view) {
		TextView deviceNameText = view.findViewById(R.id.tv_device_name);
		TextView infoText = view.findViewById(R.id.tv_info);
		DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo();
		if (deviceInfo != null && deviceInfo.getState() == DeviceInfo.State.SYNCING) {
			deviceNameText.setText(deviceInfo.getName());
			infoText.setText(String.format(getString(R.string.device_backup_image_count), deviceInfo.getFiles()));
			backupRemindView.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		} else {
			backupRemindView.setVisibility(mBackupLocalPhotoList.isEmpty() ? View.GONE : View.VISIBLE);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Installs placeholder handlers that only toast a loading message; showBackupRemind replaces
	 * them with the real backup dialog and album actions once a non-empty list arrives.
	 */
	private void bindRemindViews(View view) {
		localPicCountText = view.findViewById(R.id.tv_locaclpic_count);
		localPicImage = view.findViewById(R.id.iv_local_pic);
		backupButton = view.findViewById(R.id.btn_backup);
		backupButton.setOnClickListener(v -> Toast.makeText(getContext(), R.string.loading_data_msg, Toast.LENGTH_SHORT).show());
		wifiNameLayout = view.findViewById(R.id.tv_wifi_name);
		wifiNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(DynamicFragment.this.getContext(), R.string.loading_pic_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * With a stored box token other than "unknown" and download-all enabled, login is skipped and
	 * GlobalUpdater runs, loading the next feed page when it finishes. Otherwise LoginManager logs
	 * in: the first success starts a full update that reloads all data, later successes only
	 * dismiss the loading dialog.
	 */
	private void ensureBoxLogin() {
		String boxToken = AppPrefs.getBoxToken(RalleRexApplication.appContext);
		if (!"unknown".equals(boxToken)&&
				AppPrefs.isDownloadAllFile(getActivity())) {
			GlobalUpdater.getInstance().startUpdate(new GlobalUpdater.UpdateCallback() {
				@Override
				public void onUpdateFinished(int size) {
					loadNextPage();
				}

				@Override
				public void onUpdateFailed(String message) {
				}
			});
		} else {
			showLoadingWithMessage("正在登录盒子");
			LoginManager.getLoginManager().login(new LoginManager.LoginCallback() {
				@Override
				public void onSuccess() {
					if (!firstLoad) {
						dismissLoading();
					} else {
						firstLoad = false;
						showLoadingWithMessage("正在加载初始化数据...");
						GlobalUpdater.getInstance().startUpdate(new GlobalUpdater.UpdateCallback() {
							@Override
							public void onUpdateFinished(int size) {
								reloadAllData();
							}

							@Override
							public void onUpdateFailed(String message) {
								dismissLoading();
							}
						});
						retryCount=0;
					}
				}

				@Override
				public void onError(String error) {
					// Retries reuse this callback, so starting from 0 there are at most three
					// extra attempts; the fourth failure dismisses the loading dialog.
					if(retryCount < 3) {
						LogUtil.debug("登录盒子失败"+retryCount+"次");
						LoginManager.getLoginManager().login(this);
						retryCount++;
					} else {
						dismissLoading();
					}
				}
			});
		}
	}

	/**
	 * Counterpart of addBackupListener; called in onDestroy, while the add runs on a separate
	 * thread in onCreate.
	 */
	private void removeBackupListener() {
		TransferManager.getInstance().removeListener(backupListener);
	}

	private void addBackupListener() {
		TransferManager.getInstance().addListener(backupListener);
	}

	/**
	 * Looks up the header text views from rootView, seeds the file count from AppPrefs and the
	 * system-event count with 0 until showEventCount updates it; tapping the network area asks the
	 * presenter to check the network state.
	 */
	private void bindMemoryHeader() {
		fileCountText = rootView.findViewById(R.id.tv_file_count);
		long fileCount = AppPrefs.getTotalFile(getActivity());
		fileCountText.setText(String.valueOf(fileCount));
		todayBackupText = rootView.findViewById(R.id.tv_today_backup);
		netStatusText = rootView.findViewById(R.id.tv_net_status);
		systemEventText = rootView.findViewById(R.id.tv_system_event);
		netStatusLayout = rootView.findViewById(R.id.ll_net_status);
		netStatusProgress = rootView.findViewById(R.id.pb_net_status);
		rootView.findViewById(R.id.fl_net_status).setOnClickListener(v -> presenter.checkNetworkState());
		systemEventText.setText(String.format(getString(R.string.global_item), 0));
	}

	private void refreshData() {
		presenter.loadBackupRemind();
	}

	private void refreshDeviceInfo() {
		DeviceManager.getInstance().refreshNow();
	}

	private void refreshStatus() {
		presenter.countUnreadEvents();
	}

	/**
	 * Forces the backup reminder visible on the UI thread, then has the presenter register
	 * progress listeners and load the badge count; getActivity() is used without a null check, so
	 * this must run while attached.
	 */
	private void reloadAll() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backupRemindView.setVisibility(View.VISIBLE);
			}
		});
		presenter.registerProgressListeners();
		presenter.loadBadgeCount();
	}

	/**
	 * The first page uses loadMoreItems from 0 and later pages use loadItems from pageOffset; both
	 * ask for 20, the same step showItems adds.
	 */
	private void loadFirstPage() {
		presenter.loadMoreItems(0, 20);
	}

	private void loadNextPage() {
		presenter.loadItems(pageOffset, 20);
	}

	/**
	 * When the current device is syncing, DeviceManager is told to keep refreshing; the cable card
	 * is then rebound on the UI thread.
	 */
	@Override
	public void onDevicesChanged(List<DeviceInfo> list) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理

		DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo();
		if (deviceInfo != null && deviceInfo.getState() == DeviceInfo.State.SYNCING) {
			DeviceManager.getInstance().startRefreshing();
		}
		getActivity().runOnUiThread(() -> bindDeviceView(cableBackupView));
	}

	/**
	 * After a GlobalUpdater pass, refreshes the backup reminder, reloads headers, the unread event
	 * count, the first feed page and device info, in that order.
	 */
	@Override
	public void onUpdateFinished(int size) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理

		LogUtil.debug("onUpdated size = " + size);
		refreshData();
		reloadAll();
		refreshStatus();
		loadFirstPage();
		refreshDeviceInfo();
	}

	@Override
	public void onUpdateFailed(String message) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		showLoadMoreError(message);
	}

	/**
	 * Only a result from the transfer screen launched with request code 255 and carrying result
	 * code 4080 refreshes the backup state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 if (requestCode == 255 && resultCode == 4080){
		 	refreshBackupState();
		 }
	}

	/**
	 * Registers before any view exists: the GlobalUpdater listener, the transfer listener on its
	 * own thread and, when a context is present, the media observer; onDestroy undoes all three.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalUpdater.getInstance().addListener(this);
		new Thread(() -> addBackupListener()).start();
		mediaObserver = new ChangeObserver(getContext(), uiHandler);
		if (getContext() != null){
			getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,false,mediaObserver);
		}
	}

	//	fragment-动态界面-可见或不可见时调用到的方法
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GlobalUpdater.getInstance().removeListener(this);
		removeBackupListener();
		if (getContext() != null){
			getContext().getContentResolver().unregisterContentObserver(mediaObserver);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);

		presenter = new ShowDynamicPresenterImpl(this,getContext());
		recyclerView = rootView.findViewById(R.id.rv);
		//初始化下拉刷新上拉加载显示的界面
		refreshLayout = rootView.findViewById(R.id.xrefreshview);
		// Pull-to-refresh reloads everything, while load-more fetches the next page from the
		// current pageOffset.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				reloadAllData();
			}
		});
		refreshLayout.setOnLoadMoreListener(refreshlayout -> {
			// 加载更多
			loadNextPage();
		});

		adapter = new DynamicAdapter(mDynamicList,getContext());
		// The adapter must exist before any presenter callback, such as showLoading, adds header
		// views to it.
		presenter.prepareList();

		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		if (getContext()!=null) {
			// Adds 20dp of top spacing above every item except adapter position 0; an unbound
			// view, whose position is -1, also gets none.
			recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					int position = parent.getChildAdapterPosition(view);
					if (position > 0) {
						outRect.top = DensityUtil.dpToPx(getActivity(), 20.0F);
					}
				}
			});
		}

		recyclerView.setLayoutManager(manager);

		// 侦听点击事件
		adapter.setOnItemChildClickListener(this);

		recyclerView.setAdapter(adapter);

		LinearLayout llNotification = rootView.findViewById(R.id.layout_notification);
		llNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.loadEvents();
			}
		});
		// Tied to the view's lifetime: added here and removed in onDestroyView.
		DeviceManager.getInstance().addListener(this);

		return rootView;
	}

	/**
	 * Box login and the first data load start only once the view hierarchy exists.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ensureBoxLogin();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DeviceManager.getInstance().removeListener(this);
	}

	/**
	 * Every storage permission request in this class uses code 2; a grant refreshes the reminder
	 * and scans local files, a denial shows a toast, and an empty result array does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.d("DynamicFragment", "onRequestPermissionsResult: ");
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						refreshData();
						FileUtil.scanLocalFiles();
					} else {
						showToast(R.string.error_read_storage_permission_denied);
					}
				}
				break;
		}
	}

	/**
	 * Inflates and binds the header views and assigns the fields other callbacks use. Memory,
	 * backup reminder and cable card headers are added in that order; the transmission header is
	 * only added later by refreshTransmissionView when tasks exist. bindTransmissionView runs last
	 * because it starts a thread that ends up writing to the views bound just before.
	 */
	@Override
	public void showLoading() {
		backupRemindView = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_head_backup_remind, null, false);
		bindRemindViews(backupRemindView);
		cableBackupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_cable_backup, null, false);
		bindDeviceView(cableBackupView);

		View memoryHeader = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_head_memory_size, null, false);
		memorySizeText = memoryHeader.findViewById(R.id.tv_memory_size);
		useItemText = memoryHeader.findViewById(R.id.tv_use_item);
		expandLayout = memoryHeader.findViewById(R.id.layout_expand);
		memoryHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), StorageCapacityStatusActivity.class);
				startActivity(intent);
			}
		});

		transmissionView = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_head_transmission_schedule, null, false);
		bindMemoryHeader();
		adapter.addHeaderView(memoryHeader);
		adapter.addHeaderView(backupRemindView);
		adapter.addHeaderView(cableBackupView);
		bindTransmissionView();
	}

	/*接口回调显示备份等提醒的页面*/
	@Override
	public void showBackupRemind(final List<DynamicFileBean> backupLocalPhotoList, int videoCount) {
		// A non-empty list replaces mBackupLocalPhotoList on the UI thread, sets the count text,
		// shows the first file's thumbnail and switches in the real click actions; an empty list
		// clears it and hides the reminder; null changes nothing.
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		try {
			if (backupLocalPhotoList != null && backupLocalPhotoList.size() > 0){
				if (getActivity() != null) {
					getActivity().runOnUiThread(() -> {
						mBackupLocalPhotoList.clear();
						mBackupLocalPhotoList.addAll(backupLocalPhotoList);
						if(videoCount == 0){
							localPicCountText.setText(String.format(getString(R.string.picture_un_backup_item_count), mBackupLocalPhotoList.size()));
						} else {
							// videoCount comes from the caller: 10 files with 3 videos format as 7
							// pictures and 3 videos, while 3 files with 3 videos use the
							// video-only text; a videoCount of 0 uses the picture-only text with
							// the full size.
							if(mBackupLocalPhotoList.size() > videoCount){
							  localPicCountText.setText(String.format(getString(R.string.picture_video_un_backup_item_count), mBackupLocalPhotoList.size()-videoCount, videoCount));
							} else {
							  localPicCountText.setText(String.format(getString(R.string.video_un_backup_item_count), videoCount));
							}
						}
						ImageLoader.loadFile(getContext(), new File(mBackupLocalPhotoList.get(0).getPath()), localPicImage);
						wifiNameLayout.setClickable(true);
						if (backupButton != null) {
							backupButton.setOnClickListener(v -> showBackupAllDialog(mBackupLocalPhotoList));//备份当前的照片
						}
						wifiNameLayout.setOnClickListener(v -> openLocalAlbum());
					});
				}
			} else if (backupLocalPhotoList != null) {
				getActivity().runOnUiThread(() -> {
					mBackupLocalPhotoList.clear();
					backupRemindView.setVisibility(View.GONE);
				});
			}
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * A copy of the pending list goes into MemoryStore under "TAG_DYNAMIC_LOCAL_PIC", so later
	 * removals by backupListener do not change what the album screen receives.
	 */
	private void openLocalAlbum() {
		LogUtil.debug("mBackupLocalPhotoList size :" + mBackupLocalPhotoList.size());
		MemoryStore.getInstance().put("TAG_DYNAMIC_LOCAL_PIC",new ArrayList<>(mBackupLocalPhotoList));
		Intent intent = new Intent(getContext(), UploadAlbumPhotoActivity.class);
		intent.putExtra("position","local");
		intent.putExtra("name",getString(R.string.file_upload_target_file));
		intent.putExtra("type",1);
		startActivity(intent);
	}

	/*显示账户容量*/
	@Override
	public void updateItemProgress(final MemoryCountBean dataBean, float photoSize, float videoSize, float musicSize, float docSize, float otherSize) {
		// The five category sizes are summed and truncated to long before formatting, e.g. 600.0,
		// 300.0, 100.5, 0 and 0 give 1000; the storage bar gets the unsummed sizes as weights.
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		dismissLoading();
		double total = photoSize + videoSize + musicSize + docSize + otherSize;

		mMemoryCountBean = dataBean;
		buildStorageBar(expandLayout, photoSize, videoSize, musicSize, docSize, otherSize);
		memorySizeText.setText(String.format(getString(R.string.activity_storage_already_used_count), StringUtil. formatFileSize((long) total)));
	}
	/*接口回调显示动态列表*/
	@Override
	public void showItems(List<ActivityBean> dynamicList) {
		// When both the new page and the current list are empty, only the refresh and load-more
		// spinners are ended and pageOffset stays put.
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		if (dynamicList.isEmpty() && mDynamicList.isEmpty()) {
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				return;
		}
		mDynamicList.addAll(dynamicList);
		adapter.notifyDataSetChanged();
		// The offset advances by the page size rather than the returned count, so offset 40 with 5
		// returned items becomes 60.
		pageOffset += 20;
		refreshLayout.finishLoadMore(true);
	}

	@Override
	public void showBadgeCount(int count) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		if (todayBackupText != null) {
			todayBackupText.setText(String.format(getString(R.string.global_item), count));
		}
	}

	@Override
	public void showEventCount(int count) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		if (systemEventText != null){
			systemEventText.setText(String.format(getString(R.string.global_item), count));
		}
	}

	@Override
	public void showNetworkStatus(final String status) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				netStatusProgress.setVisibility(View.GONE);
				netStatusLayout.setVisibility(View.VISIBLE);
				updateNetworkText(status);
			}
		});
	}

	@Override
	public void clearNetworkStatus() {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				netStatusProgress.setVisibility(View.VISIBLE);
				netStatusLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void showError(String message) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		refreshLayout.finishRefresh(false);
		refreshLayout.finishLoadMore(false);
	}

	// 首次增加
	@Override
	public void appendItems(List<ActivityBean> dynamicList) {
		// A refresh replaces instead of appending: the offset and list are reset before showItems
		// runs, leaving the offset at 20, or at 0 when the page is empty.
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		dismissLoading();
		pageOffset = 0;
		mDynamicList.clear();
		refreshLayout.finishRefresh(true);
		showItems(dynamicList);
	}

	/**
	 * Also reached from onUpdateFailed; ends both spinners and shows the message as a toast.
	 */
	@Override
	public void showLoadMoreError(String message) {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		dismissLoading();
		showToastMessage(message);
		refreshLayout.finishRefresh(false);
		refreshLayout.finishLoadMore();
	}

	@Override
	public void showPermissionDenied() {
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
	}

	@Override
	public void showEvents(List<SystemEvent> events) {
		startActivity(SystemEventActivity.createIntent(getActivity(), new ArrayList<SystemEvent>(events)));
	}

	/**
	 * Runs only when hosted by MainActivity and must be called on the UI thread; while any
	 * transfer is active it shows the pause icon and hides the paused label, otherwise the start
	 * icon and the label.
	 */
	public void refreshBackupState() {
		if (getActivity() != null&&getActivity() instanceof MainActivity) {
			boolean backingUp = isBackingUp();
			((MainActivity) getActivity()).setDynamicRadioEnabled(backingUp);
			statusChangeImage.setImageResource((backingUp)?R.drawable.icn_list_pause:R.drawable.icn_list_start);
			transferPausedText.setVisibility((backingUp)?View.GONE:View.VISIBLE);
		}
	}


	/**
	 * 更新网络名称
	 */
	public void updateNetworkText(String status) {
		// The text comes from two application flags: neither upgrade-checked nor app-ready gives
		// offline, upgrade-checked gives WLAN, and app-ready without upgrade-checked gives remote.
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		String networkText = getString((!RalleRexApplication.isUpgradeChecked &&
				!RalleRexApplication.isAppReady) ? R.string.box_offline : RalleRexApplication.isUpgradeChecked ? R.string.network_wlan :  R.string.network_remote);
		if (netStatusText != null) {
			netStatusLayout.setVisibility(View.VISIBLE);
			netStatusProgress.setVisibility(View.GONE);
			netStatusText.setText(networkText);
		}
	}

	/**
	 * Used by pull-to-refresh and the first login: refreshes the reminder, device info, headers
	 * and event count, then starts a silent GlobalUpdater pass.
	 */
	public void reloadAllData() {
		refreshData();
		refreshDeviceInfo();
		reloadAll();
		refreshStatus();
		GlobalUpdater.getInstance().startSilentUpdate(false);
	}

	/**
	 * True until the first successful box login in ensureBoxLogin; only that login triggers the
	 * full initial update.
	 */
	private boolean firstLoad  = true;

	/**
	 * Main-looper handler used to post UI work from worker threads; a message with what 1
	 * refreshes the backup reminder and resets the media observer's count. Returning false lets
	 * the Handler's own handleMessage run as well.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper(), msg -> {
		switch (msg.what) {
			case 1: {
				refreshData();
				mediaObserver.setNotifiedCount(0);
				break;
			}
		}
		return false;
	});

	/**
	 * Queue changes, starts, finishes and failures all refresh the transfer header and buttons; a
	 * stopped task changes nothing here.
	 */
	private final TransferManager.TransferListener backupListener = new TransferManager.TransferListener() {
		@Override
		public void onQueueChanged() {
			refreshBackupStatus();
		}

		@Override
		public void onStarted(Progress task) {
			refreshBackupStatus();
		}

		@Override
		public void onFinished(Progress task) {
			// Only tasks whose extra1 is an UploadModel trim the pending list: the model is turned
			// back into a DynamicFileBean and removed if the list contains an equal item, then the
			// remaining videos are counted to rebuild the count text.
			if (task.extra1 instanceof UploadModel) {
				new Thread(() -> {
					UploadModel uploadModel = (UploadModel) task.extra1;
					if (mBackupLocalPhotoList != null && mBackupLocalPhotoList.size() > 0) {
						DynamicFileBean dynamicFileBean = FileMetaUtil.toDisplayItem(uploadModel);
						if (mBackupLocalPhotoList.contains(dynamicFileBean)) {
							mBackupLocalPhotoList.remove(dynamicFileBean);

							// Example: 5 files left, 2 of them videos, give finalCount 2 and a
							// text with 3 pictures and 2 videos.
							List<DynamicFileBean> videoList = new ArrayList<>(mBackupLocalPhotoList);
							int count = 0;
							for (DynamicFileBean bean : videoList) {
								if (FileUtil.isVideoFile(bean.getFileName())) {
									count += 1;
								}
							}
							int finalCount = count;
							uiHandler.post(() -> {
								refreshBackupState();
								backupRemindView.setVisibility((mBackupLocalPhotoList.isEmpty()) ? View.GONE : View.VISIBLE);
								localPicCountText.setText(String.format(getString(R.string.picture_un_backup_item_count), mBackupLocalPhotoList.size()));
								if(finalCount == 0){
									localPicCountText.setText(String.format(getString(R.string.picture_un_backup_item_count), mBackupLocalPhotoList.size()));
								} else {
									if(mBackupLocalPhotoList.size() > finalCount){
										localPicCountText.setText(String.format(getString(R.string.picture_video_un_backup_item_count), mBackupLocalPhotoList.size()-finalCount, finalCount));
									} else {
										localPicCountText.setText(String.format(getString(R.string.video_un_backup_item_count), finalCount));
									}
								}
							});
						}
					}
					// A silent update runs after every UploadModel completion, whether or not an
					// item was removed.
					GlobalUpdater.getInstance().startSilentUpdate(false);
				}).start();
			}
			refreshBackupStatus();
		}

		@Override
		public void onStopped(Progress task) {}

		@Override
		public void onFailed(Progress task) {
			refreshBackupStatus();
		}
	};

	/**
	 * Updates the transfer header count, icon, paused label and MainActivity's radio from current
	 * TransferManager state on the UI thread.
	 */
	private void refreshBackupStatus() {
		if (getActivity() == null) return;//说明没有附加到主activity上,直接返回不做处理
		getActivity().runOnUiThread(()->{
			// Checked again because the fragment can detach before the queued runnable executes.
			if (getActivity() == null) return;
			int totalItemsOfBackup = TransferManager.getInstance().getDownloadTasks().size() + TransferManager.getInstance().getUploadTasks().size();
			boolean backingUp = isBackingUp();
			if (getActivity() != null&&getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).setDynamicRadioEnabled(backingUp);
			}
			refreshTransmissionView();
			downloadCountText.setText(String.format(getString(R.string.global_remain_item_count), totalItemsOfBackup));
			if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setDynamicRadioEnabled(backingUp);
			statusChangeImage.setImageResource((backingUp) ? R.drawable.icn_list_pause : R.drawable.icn_list_start);
			transferPausedText.setVisibility((backingUp)?View.GONE:View.VISIBLE);
		});
	}

	/**
	 * True only when a download or upload is active, not merely queued, so the header can be
	 * visible while this is false, e.g. three queued uploads with none active show the start icon
	 * and the paused label.
	 */
	private boolean isBackingUp() {
		return TransferManager.getInstance().hasActiveDownloads()
				|| TransferManager.getInstance().hasActiveUploads();
	}
}
