package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugar runtime that the Android build tools add to an app: only the member
 * the app calls, which prints the stack trace as Throwable.printStackTrace does.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
