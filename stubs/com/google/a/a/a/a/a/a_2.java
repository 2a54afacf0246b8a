package com.google.a.a.a.a.a;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Stand-in for the obfuscated name of the desugar runtime's ThrowableExtension that some of the
 * app's files call: a(Throwable) is printStackTrace(Throwable).
 */
public final class a_2 {

    private a_2() {
    }

    public static void a(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
    }
}
