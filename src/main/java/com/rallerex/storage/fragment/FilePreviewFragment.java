/*
 * Shows a preview of one file passed in as a serialized FileBean: the preview image is loaded into
 * a zoomable photo view, a play button that opens VideoActivity appears once the image has loaded,
 * and a metadata list sits below the photo in a scroll view. Metadata starts as an empty FileMeta
 * and is replaced by the result of a status query, first as parsed and then again with a
 * reverse-geocoded location. Tapping a metadata row opens RenameOrCommentActivity, and its result
 * updates the file name or the comment. The fullscreen flag records whether the view is scrolled
 * down to the metadata. Taps, scrolling and page visibility changes all read and flip that flag.
 */
package com.rallerex.storage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.RequestOptions;
import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.FileMeta;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showImagePagerActivity.view.FileDetailAdapter;
import com.rallerex.storage.showImagePagerActivity.view.RenameOrCommentActivity;
import com.rallerex.storage.showImagePagerActivity.view.VideoActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.view.MyScrollView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class FilePreviewFragment extends BaseFragment implements FileDetailAdapter.ItemClickListener {
    private FileBean fileItem;
    private PhotoView photoView;
    private ProgressBar loadingBar;
    private MyScrollView scrollView;
    private boolean fullscreen;
    private ImageView playButton;

    /**
     * The bean is stored under "FILE_BEAN" and read back in onViewCreated, so every instance must
     * be created here or given the same argument.
     */
    public static FilePreviewFragment newInstance(FileBean fileBean) {
        Bundle args = new Bundle();
        args.putSerializable("FILE_BEAN", fileBean);
        FilePreviewFragment fragment = new FilePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host to ImagePagerActivity, so this fragment must be hosted there; it only asks
     * the activity to hide bars that are showing.
     */
    private void toggleBars() {
        ImagePagerActivity activity = (ImagePagerActivity) getActivity();
        if (activity != null) {
            activity.hideBarsIfShown();
        }
    }

    /**
     * The first call creates the adapter and binds it to the list; later calls push the current
     * fileMeta into it. The work is posted to the UI thread so network callbacks can call this,
     * and nothing happens once the fragment is detached.
     */
    private void refreshMetadata() {
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == infoAdapter) {
                        infoAdapter = new FileDetailAdapter(getActivity(), fileItem, fileMeta);
                        infoAdapter.setListener(FilePreviewFragment.this);
                        metadataList.setAdapter(infoAdapter);
                    } else {
                        infoAdapter.updateMeta(fileMeta);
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
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A comment saved by the user takes priority, so a status result that arrives
                    // later does not bring back the old server comment.
                    if (null != editedComment) {
                        meta.setComment(editedComment);
                    }
                    fileMeta = meta;
                    refreshMetadata();
                }
            });
        }
    }

    /**
     * Stays null until the first refreshMetadata run, which is how that method decides between
     * creating and updating.
     */
    private FileDetailAdapter infoAdapter;
    private ListView metadataList;
    RequestOptions requestOptions = new RequestOptions().dontTransform();
    private FileMeta fileMeta;
    /**
     * Null until a comment is saved in RenameOrCommentActivity; from then on it overrides every
     * incoming meta.
     */
    private String editedComment;

    @Override
    public void onItemClick(@StringRes int itemType, String value) {
        // Request code 0 is used for the file-name row and 1 for any other row. onActivityResult
        // uses this code to pick which field to update.
        startActivityForResult(
                RenameOrCommentActivity.createIntent(getActivity(), fileItem, getString(itemType), value),
                itemType == R.string.file_name ? 0 : 1);
    }

    /**
     * 切换图片页滚动状态
     */
    public void toggleScroll() {
        // Example: with fullscreen true, the view scrolls up to the photo and the flag becomes
        // false. A second call scrolls down to the metadata and sets it back to true.
        scrollView.fullScroll(fullscreen ? View.FOCUS_UP : View.FOCUS_DOWN);
        fullscreen = !fullscreen;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            String newValue = data.getStringExtra("new_value");
            // A result with no "new_value" extra changes nothing.
            if (newValue == null) return;
            if (requestCode == 0) {
                fileItem.setFileName(newValue);
            } else if (requestCode == 1) {
                editedComment = newValue;
                // fileMeta is set in onViewCreated before any row can be clicked, so it is
                // non-null here.
                fileMeta.setComment(newValue);
            }
            refreshMetadata();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scrollView);
        photoView = view.findViewById(R.id.photo_view);
        metadataList = view.findViewById(R.id.lv_metadata);
        loadingBar = view.findViewById(R.id.pb_load);
        playButton = view.findViewById(R.id.iv_video_play);
        // The play button stays hidden until the original image has loaded.
        playButton.setVisibility(View.GONE);

        scrollView.setScrollCallback(new MyScrollView.ScrollCallback() {
            @Override
            public void onScrollUp() {
                fullscreen = false;
            }

            @Override
            public void onScrollDown() {
                fullscreen = true;
                toggleBars();
            }
        });
        // Posted so it runs after layout, when view.getWidth() has a measured value. Making the
        // photo a full screen tall pushes the metadata list below the fold, where it is reached by
        // scrolling.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams photoLayoutParam = photoView.getLayoutParams();
                photoLayoutParam.width = view.getWidth();
                photoLayoutParam.height = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
                photoView.setLayoutParams(photoLayoutParam);
            }
        });

        photoView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
            private void onTap() {
                // A tap while scrolled down first returns to the photo, then toggles the
                // activity's bars.
                if (fullscreen) {
                    toggleScroll();
                }
                ImagePagerActivity activity = (ImagePagerActivity) getActivity();
                if (activity != null) {
                    activity.toggleBars();
                }
            }

            public void onOutsidePhotoTap() {
                onTap();
            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                onTap();
            }
        });

        // Must be read before the play button, image URL or status query use fileItem.
        fileItem = (FileBean) getArguments().getSerializable("FILE_BEAN");
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("bean", fileItem);
                startActivity(intent);
            }
        });
        String url = ApiUrls.getPhotoPreviewUrl(fileItem.getFileId());
        ImageLoader.loadUrlWithCallback(getActivity(), url, photoView,
                requestOptions, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onOriginalLoaded() {
                        loadingBar.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                });

        // An empty meta lets the list appear at once. If the status request fails, that empty meta
        // stays in place.
        fileMeta = new FileMeta();
        refreshMetadata();
        BoxApi.queryStatus(fileItem.getFileId(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response okResp) {
                // The response is parsed twice into separate objects. The first is shown right
                // away; the second is shown again after reverseGeocode adds its location, so the
                // list fills in without waiting for the geocode. Both go through showMeta, which
                // moves the update onto the UI thread.
                FSResponse resp = FSResponse.wrap(okResp);
                if (resp.isSuccessfully()) {
                    try {
                        JSONObject json = new JSONObject(resp.getBodyString());
                        final FileMeta located = FileMeta.parseWithJson(json);
                        showMeta(FileMeta.parseWithJson(json));
                        String regeoLocation = BoxApi.reverseGeocode(located.getLongitude(), located.getLatitude());
                        located.setRegeoLocation(regeoLocation);
                        showMeta(located);
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged, and the list keeps
                        // whatever meta it last showed.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that stops being visible while scrolled down is scrolled back to the photo, so it
        // shows the image when it is next seen.
        if (!isVisibleToUser && fullscreen) {
            toggleScroll();
        }
    }

}
