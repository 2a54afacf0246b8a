/*
 * Builds the FileSorter by passing it the shared HTTP and async file sources, each fetched with
 * the given context, through FileSorter.getInstance.
 */
package com.rallerex.storage.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.rallerex.storage.fragment.filelist.sort.FileSorter;
import com.rallerex.storage.fragment.file.source.async.AsyncFileSource;
import com.rallerex.storage.fragment.file.source.http.HttpFileSource;

public class ComponentFactory {

    public static FileSorter getComponent(@NonNull Context context) {
        return FileSorter.getInstance(
                HttpFileSource.getInstance(context),
                AsyncFileSource.getInstance(context));
    }
}
