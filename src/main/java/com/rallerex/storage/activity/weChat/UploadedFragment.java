package com.rallerex.storage.activity.weChat;

/**
 * The WeChat files already backed up on the box.
 */
public class UploadedFragment extends BaseFileFragment {
}
