/*
 * Wraps a login callback in a Runnable that calls its onSuccess when run, so a success report can
 * be passed to anything that runs Runnables. The private constructor leaves create as the only
 * entry point.
 */
package com.rallerex.storage.util;

final class CallbackRunnable implements Runnable {
    private final LoginManager.LoginCallback callback;

    private CallbackRunnable(LoginManager.LoginCallback callback) {
        this.callback = callback;
    }

    static Runnable create(LoginManager.LoginCallback callback) {
        return new CallbackRunnable(callback);
    }

    @Override
    public void run() {
        callback.onSuccess();
    }
}
