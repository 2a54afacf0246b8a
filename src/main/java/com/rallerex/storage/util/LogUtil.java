/*
 * Logs messages to logcat under one tag, each prefixed with the simple class and method name of
 * the calling code, taken from a stack trace.
 */
package com.rallerex.storage.util;

import android.util.Log;

public class LogUtil {

    public static void debug(Object message) {
        // Calls toString on the argument, so it needs a non-null object; a null String goes
        // through the String overloads and prints as null.
        Log.d("LogUtil", formatMessage(message.toString()));
    }

    public static void debug(String message) {
        Log.d("LogUtil", formatMessage(message));
    }

    public static void error(String message) {
        Log.e("LogUtil", formatMessage(message));
    }

    public static void verbose(String message) {
        Log.v("LogUtil", formatMessage(message));
    }

    private static String formatMessage(String message) {
        // Index 0 is formatMessage and 1 is the public logging method, so 2 is its caller;
        // debug("x") called from com.a.Foo.bar logs "appdev:Foo.bar(): x".
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];
        String fullClassName = stackTraceElement.getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = stackTraceElement.getMethodName();
        return "appdev:" + className + "." + methodName + "(): " + (message == null ? "null" : message);
    }

}
