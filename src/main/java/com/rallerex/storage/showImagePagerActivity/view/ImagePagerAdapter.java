/*
 * Turns each file in the activity's list into a page fragment: ImageDetailFragment for type 2,
 * FilePreviewFragment for type 3. The list is shared, so removals show once notifyDataSetChanged
 * runs. Because getItemPosition returns POSITION_NONE, every change drops and rebuilds all pages,
 * so no page keeps showing a removed file.
 */
package com.rallerex.storage.showImagePagerActivity.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rallerex.storage.fragment.ImageDetailFragment;
import com.rallerex.storage.fragment.FilePreviewFragment;
import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private List<FileBean> files;
	private Context context;

	public ImagePagerAdapter(List<FileBean> files, Context context, FragmentManager fm) {
		super(fm);
		this.files = files;
		this.context = context;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Fragment getItem(int position) {
		FileBean file = files.get(position);
		// 2: photo, 3: video
		if (file.getFileType() == 2) {
			return ImageDetailFragment.newInstance(file);
		} else if (file.getFileType() == 3) {
			return FilePreviewFragment.newInstance(file);
		}
		return null;
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
	    return POSITION_NONE;
    }
}
