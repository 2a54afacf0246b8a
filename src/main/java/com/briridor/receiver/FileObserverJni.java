/*
 * Loads a native library once, then passes each new object's path and mask to native code, keeping
 * one listener shared by all instances.
 */
package com.briridor.receiver;

import android.util.Log;

public class FileObserverJni {
    static{
        try {
            System.loadLibrary("fileobserver");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e("FileObserverJni", "static initializer: 加载fileObserver库失败");
        }
    }

    public static interface FileEventListener{

    }

    private static FileEventListener listener;

    public static native int FileObserverInit(String path,int mask);

    public FileObserverJni(String path,int mask){
        FileObserverJni.FileObserverInit(path,mask);
    }

    public void setListener(FileEventListener listener){
        // Writes the static field, so the last listener set applies to every instance.
        this.listener = listener;
    }


}
