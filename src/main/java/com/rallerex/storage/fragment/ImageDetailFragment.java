/*
 * Shows one photo at screen height as a page of the image pager, with a list of the file's
 * metadata below it in the same scroll view. onViewCreated reads the FileBean from the arguments
 * and starts the preview download. It then shows an empty meta at once and queries the file's
 * status, replacing the meta when the answer arrives: first without a place name, then again with
 * one. Scrolls and photo taps work with the host activity's bars through the shared scrolledDown
 * flag. Name or comment edits go through a separate activity, and its result updates the bean or
 * meta and redraws the list.
 */
package com.rallerex.storage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.FileMeta;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showImagePagerActivity.view.FileDetailAdapter;
import com.rallerex.storage.showImagePagerActivity.view.RenameOrCommentActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.view.MyScrollView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * ImageDetailFragment 就是每一张大图,
 * 负责显示一张大图
 */
public class ImageDetailFragment extends BaseFragment implements FileDetailAdapter.ItemClickListener {
    private MyScrollView scrollView;
    /**
     * True while the metadata list is scrolled into view. The scroll callbacks and toggleScroll
     * keep it current, and taps and page changes read it to scroll back to the photo.
     */
    private boolean scrolledDown;

    private PhotoView photoView;

    private ListView listView;

    private TextView unsupportedView;
    private ProgressBar progressBar;

    /**
     * No transformation such as a crop is applied, so the bitmap reaches PhotoView at its own
     * proportions and PhotoView does the scaling.
     */
    RequestOptions requestOptions = new RequestOptions().dontTransform();

    private FileBean fileBean;

    private FileMeta fileMeta;
    /**
     * Comment the user saved in the edit screen. showMeta copies it onto each meta that arrives
     * later, so a status response that lands after the edit does not undo it.
     */
    private String editedComment;
    private FileDetailAdapter metadataAdapter;

    /**
     * The bean goes into the arguments bundle under "FILE_BEAN" so onViewCreated can read it back,
     * including after the fragment is recreated.
     */
    public static ImageDetailFragment newInstance(FileBean fileBean) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("FILE_BEAN", fileBean);

        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Only hides the host's bars, and only if they are shown; this is called when the user scrolls
     * down to the metadata. The cast assumes the host is an ImagePagerActivity.
     */
    private void toggleActivityBars() {
        ImagePagerActivity activity = (ImagePagerActivity) getActivity();
        if (activity != null) {
            activity.hideBarsIfShown();
        }
    }

    /**
     * The first call builds the adapter from the current bean and meta and registers this fragment
     * for row clicks. Later calls only hand the adapter the new meta. The work is posted to the UI
     * thread because the network callback reaches this path too.
     */
    private void refreshMetadata() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (metadataAdapter == null) {
                        metadataAdapter = new FileDetailAdapter(getActivity(), fileBean, fileMeta);
                        metadataAdapter.setListener(ImageDetailFragment.this);
                        listView.setAdapter(metadataAdapter);
                    } else {
                        metadataAdapter.updateMeta(fileMeta);
                    }

                }
            });
        }
    }

    /**
     * Swaps in a meta built by the status query, on the UI thread, keeping any comment the user
     * has already saved.
     */
    private void showMeta(final FileMeta meta) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (editedComment != null) {
                        meta.setComment(editedComment);
                    }
                    fileMeta = meta;
                    refreshMetadata();
                }
            });
        }
    }

    /**
     * Request code 0 marks the file-name row and 1 marks any other row. onActivityResult uses this
     * code to decide whether the returned text renames the file or sets the comment.
     */
    @Override
    public void onItemClick(@StringRes int titleRes, String value) {
        Activity activity = getActivity();
        Intent intent = RenameOrCommentActivity.createIntent(activity, fileBean, getString(titleRes), value);
        final int requestCode;
        if (titleRes == R.string.file_name) {
            requestCode = 0;
        } else {
            requestCode = 1;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Scrolls to the opposite end and flips the flag. For example, with scrolledDown true it
     * scrolls up to the photo and sets the flag to false.
     */
    public void toggleScroll() {
        scrollView.fullScroll(scrolledDown ? ScrollView.FOCUS_UP : ScrollView.FOCUS_DOWN);
        scrolledDown = !scrolledDown;
    }


    /**
     * Only an OK result with a non-null "new_value" extra changes anything. A new comment is
     * stored both in editedComment and on the current meta, so it shows now and survives a later
     * showMeta.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            String newValue = data.getStringExtra("new_value");
            if (newValue == null) {
                return;
            }

            if (requestCode == 0) {
                fileBean.setFileName(newValue);
            } else if (requestCode == 1) {
                editedComment = newValue;
                fileMeta.setComment(newValue);
            }

            refreshMetadata();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iamge_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.scrollView);
        photoView = view.findViewById(R.id.photo_view);
        listView = view.findViewById(R.id.lv_metadata);
        unsupportedView = view.findViewById(R.id.tv_unsupport);
        progressBar = view.findViewById(R.id.pb_load);

        scrollView.setScrollCallback(new MyScrollView.ScrollCallback() {
            @Override
            public void onScrollUp() {
                scrolledDown = false;
            }

            @Override
            public void onScrollDown() {
                scrolledDown = true;
                toggleActivityBars();
            }
        });

        // Posted so it runs after layout, when view.getWidth() is no longer zero. Setting the
        // photo to the full screen height pushes the metadata list below the fold, so the user
        // reaches it by scrolling.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = photoView.getLayoutParams();
                params.width = view.getWidth();
                params.height = Resources.getSystem().getDisplayMetrics().heightPixels;

                photoView.setLayoutParams(params);
            }
        });

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            private void handleTap() {
                // A tap while the metadata is showing first scrolls back up to the photo, then
                // toggles the bars.
                if (scrolledDown) {
                    toggleScroll();
                }

                ImagePagerActivity activity = (ImagePagerActivity) getActivity();
                if (activity != null) {
                    activity.toggleBars();
                }
            }

            public void onOutsidePhotoTap() {
                handleTap();
            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                handleTap();
            }
        });


        // Read here rather than in onCreateView because every step below needs the file id.
        fileBean = (FileBean) getArguments().getSerializable("FILE_BEAN");

        String previewUrl = ApiUrls.getPhotoPreviewUrl(fileBean.getFileId());

        // The progress bar and the unsupported-format text stay as the layout sets them until the
        // original image loads; only that callback hides them.
        ImageLoader.loadUrlWithCallback(
                getActivity(),
                previewUrl,
                photoView,
                requestOptions,
                new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onOriginalLoaded() {
                        progressBar.setVisibility(View.GONE);
                        unsupportedView.setVisibility(View.GONE);
                    }
                });

        // An empty meta lets the list appear at once, before the status query answers.
        fileMeta = new FileMeta();

        refreshMetadata();

        // OkHttp calls back on a background thread, so each UI update below goes through showMeta
        // and then runOnUiThread.
        BoxApi.queryStatus(fileBean.getFileId(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    try {
                        JSONObject jsonObject = new JSONObject(fsResponse.getBodyString());
                        final FileMeta located = FileMeta.parseWithJson(jsonObject);
                        // The list is first filled without a place name. reverseGeocode returns
                        // the address directly, so the second showMeta, now with the location,
                        // follows only once that call returns.
                        showMeta(FileMeta.parseWithJson(jsonObject));
                        String regeoLocation = BoxApi.reverseGeocode(located.getLongitude(), located.getLatitude());
                        located.setRegeoLocation(regeoLocation);
                        showMeta(located);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the user pages away from this photo it scrolls back up, so the page shows the
        // photo, not the metadata, if they return to it.
        if (!isVisibleToUser) {
            if (scrolledDown) {
                toggleScroll();
            }
        }
    }
}
