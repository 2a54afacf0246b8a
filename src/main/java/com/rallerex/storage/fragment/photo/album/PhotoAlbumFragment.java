/*
 * Shows the user's photo albums in a list and lets them create, rename, delete and open albums.
 * The work is done by an AlbumPresenter, which reports back through the AlbumActionListener
 * methods. Each callback posts its UI changes with runOnUiThread and is skipped while no activity
 * is attached. After a local change the whole list is saved with StorageDatabase. The fragment
 * registers with GlobalUpdater in onCreate and unregisters in onDestroy, and every finished update
 * makes the presenter fetch the albums again. The adapter only exists after the first
 * onItemsSelected, so the edit mode calls do nothing before the list has loaded. While edit mode
 * is on, tapping an album renames it instead of opening it.
 */
package com.rallerex.storage.fragment.photo.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.fragment.album.presenter.AlbumPresenter;
import com.rallerex.storage.fragment.album.presenter.AlbumPresenterImpl;
import com.rallerex.storage.fragment.album.listener.AlbumActionListener;
import com.rallerex.storage.fragment.album.listener.adapter.AlbumAdapter;
import com.rallerex.storage.showPhotoAlbumPictureActivity.PhotoAlbumPictureActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2ThisAlbumActivity;
import com.rallerex.storage.util.LogUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener, GlobalUpdater.UpdateCallback , AlbumActionListener{
    private View rootView;
    private TextView emptyPromptText;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private List<PhotoAlbum> albums;
    private Handler handler = new Handler();
    private Dialog deleteDialog;
    // Shared with the adapter so it sees edit mode changes
    private boolean[] editMode = new boolean[1];
    private AlbumPresenter presenter;
    private AlbumAdapter adapter;



    private void initViews(View v) {
        emptyPromptText = v.findViewById(R.id.tv_prompt);
        refreshLayout = v.findViewById(R.id.xrefreshview);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull starts a silent global update; the new album list follows through
                // onUpdateFinished and the presenter.
                refreshAlbums();
                // The refresh indicator is closed after a 2000 ms delay, whether or not the update
                // has finished.
                refreshlayout.finishRefresh(2000);
            }

        });
        listView = (ListView) findView(v, R.id.lv);
        // Starts empty; onItemsSelected fills it once the presenter has albums.
        albums = new ArrayList<>();
    }
    
    private void refreshAlbums() {
        com.rallerex.storage.fragment.filelist.model.GlobalUpdater.getInstance().startSilentUpdate(false);
    }

    public void showRenameDialog(PhotoAlbum album) {
        AppCompatEditText appCompatEditText = new AppCompatEditText(getContext());
        appCompatEditText.setText(album.getAlbumName());
        // Puts the cursor after the current name so the user can edit it in place.
        appCompatEditText.setSelection(appCompatEditText.getText().toString().length());
        // The positive slot holds cancel and the negative slot holds confirm, so the rename runs
        // from the negative button.
        new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setTitle(getString(R.string.global_rename))
                .setMessage(R.string.picture_input_new_album_name)
                .setView(appCompatEditText, 50, 0, 50, 0)
                .setPositiveButton(getString(R.string.global_cancel), null)
                .setNegativeButton(getString(R.string.global_confirm), (dialog1, which) -> {
                    // An empty name is refused with a toast; a name made only of spaces is not
                    // empty and is passed on.
                    if (appCompatEditText.getText().toString().equals("")) {
                        showToast(R.string.picture_album_name_is_empty);
                        return;
                    }
                    presenter.renameAlbum(album, appCompatEditText.getText().toString());
                }).show();
    }

    @Override
    public void onItemAction(PhotoAlbum album, String message) {
        // The loading view is dismissed before the UI work is posted.
        dismissLoading();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                try {
                    // The message carries the new name. The album is found with indexOf, so if it
                    // is no longer in the list, get(-1) throws, the catch runs and a full refresh
                    // reloads the list.
                    albums.get(albums.indexOf(album)).setAlbumName(message);
                    adapter.notifyDataSetChanged();
                    StorageDatabase.getInstance().saveAlbums(albums);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    refreshLayout.autoRefresh();
                }
            });
        }
    }

    @Override
    public void onItemsSelected(List<PhotoAlbum> remoteList) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (remoteList != null) {
                        // A null list is ignored and the refresh indicator is then left running;
                        // otherwise the list contents are replaced.
                        albums.clear();
                        refreshLayout.finishRefresh();
                        albums.addAll(remoteList);
                        LogUtil.debug(remoteList);
                        // A new adapter is built on each load but shares the same editMode array,
                        // so edit mode survives a reload.
                        adapter = new AlbumAdapter(getContext(), albums, editMode);
                        listView.setAdapter(adapter);
                        // The adapter's per-item action opens the delete sheet for that album.
                        adapter.setListener((view, album) -> {
                            showDeleteDialog(album);
                        });
                        listView.setOnItemClickListener(PhotoAlbumFragment.this);
                        emptyPromptText.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    public void showDeleteDialog(PhotoAlbum album) {
        // A dialog anchored at the bottom of the window, styled as an action sheet.
        deleteDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.photo_delete_dialog, null);
        TextView msg = contentView.findViewById(R.id.tv_msg);
        msg.setText(String.format(getString(R.string.picture_delete_album_warn), album.getAlbumName()));
        TextView deleteText = contentView.findViewById(R.id.tv_delete);
        deleteText.setText(R.string.picture_delete_album);
        deleteText.setOnClickListener(v -> {
            // The sheet closes before the delete request; the outcome arrives in onItemDelete or
            // onError.
            deleteDialog.dismiss();
            presenter.deleteAlbum(album);
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> deleteDialog.dismiss());
        deleteDialog.setContentView(contentView);
        Window dialogWindow = deleteDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(dialogWindow.getAttributes());
        }
        deleteDialog.show();
        
    }

    public void showCreateAlbumDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.photo_albumfragment_alertdalog, null, false);
        EditText editText = view.findViewById(R.id.et);
        dialog.setIcon(null)
                .setView(view)
                .setPositiveButton(R.string.picture_new_album_save, (dialog2, which) -> {
                    // Same empty-name check as renaming; the presenter's result arrives in
                    // onItemAdd.
                    if (editText.getText().toString().equals("")) {
                        showToast(R.string.picture_album_name_is_empty);
                        return;
                    }
                    presenter.createAlbum(editText.getText().toString());
                })
                .setNegativeButton(R.string.global_cancel, null)
                .show();
    }

    @Override
    public void onItemDelete(PhotoAlbum album) {
        dismissLoading();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                try {
                    // Removes by equality; if the album is not in the list, nothing changes and
                    // the same list is saved.
                    albums.remove(album);
                    adapter.notifyDataSetChanged();
                    emptyPromptText.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
                    StorageDatabase.getInstance().saveAlbums(albums);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    refreshLayout.autoRefresh();
                }
            });
        }
    }

    @Override
    public void onError(String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                refreshLayout.finishRefresh();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            });
        }
    }

    public void toggleEditMode() {
        if (adapter != null) {
            // Flipping the shared flag and redrawing makes the adapter show or hide its edit
            // controls.
            editMode[0] = !editMode[0];
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAdd(PhotoAlbum album) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // -1 marks an album id that is not a number.
                int id = -1;
                try {
                    id = Integer.parseInt(album.getAlbumId());
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                    // With a non-numeric id the album is appended locally; with a numeric id the
                    // list is left as it is.
                    albums.add(album);
                    adapter.notifyDataSetChanged();
                }
                // The list is saved in both cases, including the append above.
                StorageDatabase.getInstance().saveAlbums(albums);
                
                if (id == -1) {
                    showToastMessage("create album success");
                    return;
                }
                
                // A numeric id opens the screen for adding pictures to the new album, with request
                // code 0, which onActivityResult handles.
                Intent intent = new Intent(getContext(), AddPicture2ThisAlbumActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", album.getAlbumName());
                startActivityForResult(intent, 0);
            });
        }
    }

    public void exitEditMode() {
        if (adapter != null) {
            // Forces the flag off rather than toggling it, so calling this twice is harmless.
            editMode[0] = false;
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onUpdateFinished(int fileCount) {
        // Refetches after every update, whatever its file count.
        presenter.fetchAlbums();
    }

    @Override
    public void onUpdateFailed(String reason) {
    }

    @Override
    public void onRefresh() {
        super.showEmptyView();
    }

    @Override
    public void onLoadMore() {
        super.dismissLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is only used by onItemAdd; success starts a silent update, which
        // refetches the list through onUpdateFinished.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            GlobalUpdater.getInstance().startSilentUpdate(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered for the fragment's whole lifetime, not just its view, and is
        // removed in onDestroy.
        GlobalUpdater.getInstance().addListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_album, container, false);
        initViews(rootView);
        // The presenter is created after initViews so the views exist before any callback touches
        // them, then asked to load the albums.
        presenter = new AlbumPresenterImpl(this, getContext());
        presenter.loadAlbums();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalUpdater.getInstance().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap renames the album; otherwise it opens the album. A non-numeric album
        // id opens it with id -1, as onItemAdd treats such an id.
        if (editMode[0]) {
            // position indexes albums directly, which holds while the adapter shows that same list
            // with no header rows.
            showRenameDialog(albums.get(position));
        } else {
            Intent i = new Intent(getContext(), PhotoAlbumPictureActivity.class);
            i.putExtra("bean", albums.get(position));
            int albumId = -1;
            try {
                albumId = Integer.parseInt(albums.get(position).getAlbumId());
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
            i.putExtra("id", albumId);
            startActivity(i);
        }
    }
}
