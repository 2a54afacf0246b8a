/*
 * Receives the backup file count after loadBackupCount has stored it in preferences.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model;

/**
 * 备份数量监听器
 */
public interface BackupCountListener {
    void onBackupCount(int backCount);
}
