package com.rallerex.storage.activity.weChat;

import android.os.AsyncTask;

import com.rallerex.storage.R;
import com.rallerex.storage.adapter.TabPagerAdapter;
import com.rallerex.storage.core.backup.local.bean.BackupFileBean;

import java.util.List;

/**
 * Loads WeChatUploadingMainActivity's files in the background, sorts them into its type lists and
 * shows its two tabs: files to back up, files backed up.
 */
class LoadFilesTask extends AsyncTask<Void, Void, List<BackupFileBean>> {
    private final WeChatUploadingMainActivity activity;

    LoadFilesTask(WeChatUploadingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<BackupFileBean> doInBackground(Void... voids) {
        return activity.loadBackupFiles();
    }

    @Override
    protected void onPostExecute(List<BackupFileBean> files) {
        activity.allFiles = files;
        for (BackupFileBean file : files) {
            switch (file.getFileType()) {
                case 2:
                    activity.photoFiles.add(file);
                    break;
                case 3:
                    activity.videoFiles.add(file);
                    break;
                case 4:
                    activity.audioFiles.add(file);
                    break;
                case 5:
                    activity.docFiles.add(file);
                    break;
                default:
                    activity.otherFiles.add(file);
                    break;
            }
        }
        activity.allFilesFragment = (AllFilesFragment) new AllFilesFragment().withFiles(files, 1);
        activity.uploadedFragment = (UploadedFragment) new UploadedFragment().withFiles(files, 2);
        activity.fragments.add(activity.allFilesFragment);
        activity.fragments.add(activity.uploadedFragment);
        activity.tabTitles.add(activity.getString(R.string.wechat_not_backed_up));
        activity.tabTitles.add(activity.getString(R.string.wechat_backed_up));
        activity.adapter = new TabPagerAdapter(activity.getSupportFragmentManager(), activity.fragments, activity.tabTitles);
        activity.viewPager.setAdapter(activity.adapter);
        activity.viewPager.addOnPageChangeListener(activity);
        activity.tabLayout.setupWithViewPager(activity.viewPager);
        activity.currentFragment = activity.allFilesFragment;
    }
}
