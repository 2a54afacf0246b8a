/*
 * Shows a one-button dialog explaining why a permission is requested and calls the ConfirmCallback
 * when the user taps confirm.
 */
package com.rallerex.storage.util;

import android.app.AlertDialog;
import android.content.Context;

import com.rallerex.storage.R;

public class PermissionDialog {

    public interface ConfirmCallback {
        void onConfirm();
    }

    public static void showPermissionDialog(int permissionCode, Context context, final ConfirmCallback confirmCallback) {
        String msg = "权限申请";
        // Codes 1 and 2 explain storage reads for upload and download, and 3 the camera for
        // scanning; any other code keeps the generic title text. Case 3 has no break but falls
        // only into the empty default.
        switch (permissionCode) {
            case 1:
                msg = "应用申请'读取内存卡'权限，只用于上传时相关信息的获取，不会有其他操作";
                break;
            case 2:
                msg = "应用申请'读取内存卡'权限，只用于下载，不会有其他操作";
                break;
            case 3:
                msg = "应用申请'相机'权限，只用于扫描，不会有其他操作";
            default:
                break;
        }

        new AlertDialog.Builder(context).setIcon(null)
                .setMessage(msg)
                .setTitle("权限申请")
                .setPositiveButton(R.string.global_confirm, (dialog, which) -> confirmCallback.onConfirm())
                .show();
    }
}
