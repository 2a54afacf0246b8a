/*
 * Shows the pictures of one photo album in a pull-to-refresh grid and switches into a selection
 * mode where pictures can be shared, deleted, removed from the album or added to another album.
 * onCreate reads the album and its id from the launching intent, builds the views and a presenter,
 * then asks the presenter to load; the presenter answers through showPictures, removePictures or
 * showError. Selection lives in two places that must change together: the selectedIds set and the
 * flag on each FileBean in pictures. The text of chooseView doubles as the mode switch: the edit
 * label means browsing, the complete label means selecting.
 */
package com.rallerex.storage.showPhotoAlbumPictureActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.ShareActivity;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.presenter.PhotoAlbumPicturePresenter;
import com.rallerex.storage.showPhotoAlbumPictureActivity.presenter.PhotoAlbumPicturePresenterImpl;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.PhotoAlbumPictureView;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.adapter.PictureGridAdapter;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2OthreAlbumActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2ThisAlbumActivity;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.MemoryStore;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PhotoAlbumPictureActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, PhotoAlbumPictureView {
	// 相册的bean
	private PhotoAlbum albumBean;
	/**
	 * Read from the "id" extra, -1 when absent, and passed to every presenter call and to both
	 * add-picture screens.
	 */
	private int albumId;

	private TextView chooseView, titleView;
	private GridView gridView;
	private RelativeLayout bottomBar;
	private ImageButton shareButton, deleteButton;
	/**
	 * File ids of the picked pictures, handed as the same live set to the presenter and, as a
	 * Serializable extra, to the other-album screen.
	 */
	private Set<Integer> selectedIds;

	private Dialog deleteDialog;
	private TextView timeView;
	private TextView selectView, addToView;
	private SmartRefreshLayout refreshLayout;
	private PhotoAlbumPicturePresenter presenter;
	/**
	 * Null until the first showPictures, then replaced by a new list on each load; grid positions
	 * index into it.
	 */
	private List<FileBean> pictures;


	/**
	 * Bottom sheet whose three choices all route to onClick; with bottom gravity, lp.y = 20 lifts
	 * it 20 pixels off the screen edge.
	 */
	private void initDeleteDialog() {
		deleteDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View root = LayoutInflater.from(this).inflate(R.layout.photo_picture_delete_dialog, null);
		root.findViewById(R.id.tv_delete).setOnClickListener(this);
		root.findViewById(R.id.tv_deleteFromAlbum).setOnClickListener(this);
		root.findViewById(R.id.tv_cancel).setOnClickListener(this);
		deleteDialog.setContentView(root);
		Window dialogWindow = deleteDialog.getWindow();
		if(dialogWindow != null) {
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.y = 20;
			dialogWindow.setAttributes(lp);
		}
	}

	/**
	 * albumBean must already be set because the title reads its album name; the screen starts in
	 * browse mode with the bottom bar hidden and share and delete dimmed.
	 */
	private void initViews() {
		selectedIds = new HashSet<>();
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = findViewById(R.id.tv_title);
		chooseView = findViewById(R.id.tv_choose);
		bottomBar = findViewById(R.id.rl_bottom);
		shareButton = findViewById(R.id.ib_share);
		deleteButton = findViewById(R.id.ib_delete);
		selectView = findViewById(R.id.tv_select);
		addToView = findViewById(R.id.tv_addto);
		refreshLayout = findViewById(R.id.xrefreshview);
		// A pull reloads through the presenter, and showPictures or showError ends the refresh
		// animation.
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadPictures();
			}
		});
		gridView = findViewById(R.id.gv);

		titleView.setText(albumBean.getAlbumName());


		chooseView.setOnClickListener(this);
		selectView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		addToView.setOnClickListener(this);

		bottomBar.setVisibility(View.GONE);
		deleteButton.setAlpha(0.5f);
		shareButton.setAlpha(0.5f);
		timeView = findViewById(R.id.tv_time);
	}

	private PictureGridAdapter adapter;

	/**
	 * The time-range row is hidden while the album has no pictures.
	 */
	private void updateTimeVisibility() {
		if(pictures.size()<1) {
			findViewById(R.id.rl_time).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_time).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showPictures(final List<FileBean> fileBeans) {
		// All view work is posted with runOnUiThread, so the presenter may call this from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A copy, so the sort and later removals never touch the list the presenter passed
				// in.
				pictures = new ArrayList<>();
				pictures.addAll(fileBeans);




				updateTimeVisibility();
				refreshLayout.finishRefresh();
				// The adapter holds this same list object, so the sort below and later removals
				// show up in the grid.
				adapter = new PictureGridAdapter(pictures, PhotoAlbumPictureActivity.this);
				gridView.setAdapter(adapter);
				// On an empty album the method stops here, leaving no time text and no item-click
				// listener until a later non-empty load.
				if (pictures.isEmpty())
					return;


				// Ascending by taken time through the int-cast difference: times 100 and 250 give
				// -150, so 100 comes first.
				Collections.sort(pictures, new Comparator() {

					@Override
					public int compare(Object o1, Object o2) {
						return compareByTakenTime((FileBean) o1, (FileBean) o2);
					}

					public int compareByTakenTime(FileBean d1, FileBean d2) {
						return (int)(d1.getTakenTime() - d2.getTakenTime());
					};
				});
				// After sorting, the first and last entries hold the earliest and latest times;
				// these are treated as seconds and times 1000 become milliseconds, e.g. 1500
				// becomes 1500000.
				String min = "" + pictures.get(0).getTakenTime();
				String max = "" + pictures.get(pictures.size() -1).getTakenTime();
				String timeStr = DateTimeUtils.formatDate(Long.parseLong(min) * 1000L)
						+ getString(R.string.global_to) + DateTimeUtils.formatDate(Long.parseLong(max) * 1000L);


				timeView.setText(timeStr);
				gridView.setOnItemClickListener(PhotoAlbumPictureActivity.this);
			}
		});
	}


	/**
	 * The list is changed on the calling thread; the click on chooseView then toggles the mode,
	 * which from selection mode clears flags and returns to browsing before the grid is redrawn.
	 */
	@Override
	public void removePictures(List<FileBean> fileBeans) {
		pictures.removeAll(fileBeans);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chooseView.performClick();
				adapter.notifyDataSetChanged();
				updateTimeVisibility();
			}
		});

		GlobalUpdater.getInstance().startSilentUpdate(false);
	}

	@Override
	public void showError(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.finishRefresh();
				Toast.makeText(PhotoAlbumPictureActivity.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}



	public void showDeleteDialog() {
		deleteDialog.show();
	}

	public void dismissDeleteDialog() {
		deleteDialog.dismiss();
	}

	/** Nothing picked: select all is offered, and share and delete are inactive. */
	private void showNothingSelected() {
		clearSelection();
		selectView.setText(getString(R.string.global_select_all));
		titleView.setText(R.string.global_choose_item);
		addToView.setText(R.string.picture_album_add);
		deleteButton.setAlpha(0.5f);
		shareButton.setAlpha(0.5f);
		deleteButton.setClickable(false);
		shareButton.setClickable(false);
	}

	/**
	 * Resets both halves of the selection; the null check covers a call before the first load.
	 */
	public void clearSelection() {
		selectedIds.clear();
		if (pictures == null)
			return;
		for (FileBean d : pictures) {
			d.setFlag(false);
		}
	}

	public void loadPictures() {
		presenter.refreshPictures(albumId);
	}


	/**
	 * Request code 0 comes from both add-picture screens; on success the mode is toggled, the grid
	 * reloads and a silent global update starts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			chooseView.performClick();

			refreshLayout.autoRefresh();

			GlobalUpdater.getInstance().startSilentUpdate(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_choose: {
				// Entering selection starts from an empty selection and turns pull-to-refresh off;
				// leaving clears it, restores the album title and turns refresh back on.
				if (chooseView.getText().toString().equals(getString(R.string.global_edit))) {
					showNothingSelected();
					selectedIds.clear();
					bottomBar.setVisibility(View.VISIBLE);
					selectView.setVisibility(View.VISIBLE);
					if (adapter != null)
						adapter.notifyDataSetChanged();
					chooseView.setText(getString(R.string.global_complete));
					refreshLayout.setEnableRefresh(false);

				} else {
					clearSelection();

					titleView.setText(albumBean.getAlbumName());
					if (adapter != null)
						adapter.notifyDataSetChanged();

					bottomBar.setVisibility(View.GONE);
					selectView.setVisibility(View.GONE);
					chooseView.setText(getString(R.string.global_edit));
					refreshLayout.setEnableRefresh(true);
				}
			}
			break;
			case R.id.ib_delete: {
				// Also unreachable through the dimmed button, which is not clickable while nothing
				// is picked.
				if (selectedIds.size() == 0)
					return;
				showDeleteDialog();
			}
			break;
			case R.id.ib_share: {
				if (selectedIds.size() == 0)
					return;

				// Ids are sent to the share screen as strings under the "list" extra.
				List<String> ids = new ArrayList<>();
				Iterator<Integer> iterator = selectedIds.iterator();
				while (iterator.hasNext()) {
					ids.add("" + iterator.next());
				}
				Intent it = new Intent(this, ShareActivity.class);
				it.putExtra("list", (Serializable)ids);
				startActivity(it);
			}
			break;
			case R.id.tv_addto: {
				Intent it;
				// With pictures picked, they are offered to another album; with none, a picker
				// opens to add pictures into this album, given its id and name.
				if (selectedIds.size() > 0) {
					it = new Intent(this, AddPicture2OthreAlbumActivity.class);
					it.putExtra("set", (Serializable) selectedIds);
					it.putExtra("id", albumId);
				} else {
					it = new Intent(this, AddPicture2ThisAlbumActivity.class);
					it.putExtra("id", albumId);
					it.putExtra("name", albumBean.getAlbumName());
				}
				startActivityForResult(it, 0);
			}
			break;
			case R.id.tv_select: {
				// Select all flags every picture and adds its id, so an album of 12 shows a count
				// of 12; the other label clears everything.
				if (selectView.getText().toString().equals(getString(R.string.global_select_all))) {
					for (int i = 0; i < pictures.size(); i++) {
						pictures.get(i).setFlag(true);
						selectedIds.add(pictures.get(i).getFileId());
					}

					titleView.setText(String.format(getString(R.string.global_select_item_count), selectedIds.size()));
					addToView.setText(R.string.picture_album_add_to);
					deleteButton.setAlpha(1.0f);
					shareButton.setAlpha(1.0f);
					deleteButton.setClickable(true);
					shareButton.setClickable(true);

					selectView.setText(getString(R.string.global_deselect_all));
				} else {
					showNothingSelected();
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			break;
			// Removes the picked pictures from this album only, passing the live selectedIds set.
			case R.id.tv_deleteFromAlbum: {
				deleteDialog.dismiss();
				presenter.removePicturesFromAlbum(albumId, selectedIds);
			}
			break;
			// Full deletion goes through a second confirmation before the presenter is called.
			case R.id.tv_delete: {
				deleteDialog.dismiss();

				new AlertDialog.Builder(PhotoAlbumPictureActivity.this).setMessage(R.string.file_delete_prompt)
						.setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								presenter.deletePictures(selectedIds, albumId);
							}
						}).setNegativeButton(R.string.global_cancel, null).create().show();


			}
			break;
			case R.id.tv_cancel: {
				dismissDeleteDialog();
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album_picture);
		initDeleteDialog();
		Intent intent = getIntent();
		albumBean = (PhotoAlbum)intent.getSerializableExtra("bean");
		albumId = intent.getIntExtra("id", -1);
		initViews();

		// Created after initViews because its callbacks update the views.
		presenter = new PhotoAlbumPicturePresenterImpl(this, this);
		presenter.loadPictures(albumId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In selection mode a tap toggles one picture: a flagged one loses its id and flag,
		// another gains both, and an empty set dims and disables share and delete again.
		if (chooseView.getText().toString().equals(getString(R.string.global_complete))) {
			FileBean d = pictures.get(position);
			if (d.isFlag()) {
				selectedIds.remove(d.getFileId());
			} else {
				selectedIds.add(d.getFileId());
			}
			d.setFlag(!d.isFlag());
			if (selectedIds.size() == 0) {
				titleView.setText(R.string.global_choose_item);
				addToView.setText(R.string.picture_album_add);
				deleteButton.setAlpha(0.5f);
				shareButton.setAlpha(0.5f);
				deleteButton.setClickable(false);
				shareButton.setClickable(false);
			} else {
				titleView.setText(String.format(getString(R.string.global_select_item_count), selectedIds.size()));
				addToView.setText(R.string.picture_album_add_to);
				deleteButton.setAlpha(1.0f);
				shareButton.setAlpha(1.0f);
				deleteButton.setClickable(true);
				shareButton.setClickable(true);
			}

			// The adapter exists here because this listener is only set after showPictures builds
			// it.
			adapter.notifyDataSetChanged();
		} else {

			// Browsing opens the pager with the whole sorted list placed in MemoryStore under
			// "TAG_IMAGE_PAGER" and the tapped position as the start index; the zero transition
			// turns off the animation.
			Intent it = new Intent(this, ImagePagerActivity.class);
			MemoryStore.getInstance().put("TAG_IMAGE_PAGER", pictures);
			it.putExtra("image_index", position);
			startActivity(it);
			overridePendingTransition(0, 0);
		}
	}

}
