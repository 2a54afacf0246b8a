/*
 * Callback pair reporting either completion or failure with a message.
 */
package com.rallerex.storage.fragment.callback;

public interface FileCallback {
    void onFinished();

    void onError(String errorMessage);
}
