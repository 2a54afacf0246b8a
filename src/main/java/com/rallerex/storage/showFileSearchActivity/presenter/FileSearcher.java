/*
 * Contract for starting a paged keyword search from an offset, up to a maximum count.
 */
package com.rallerex.storage.showFileSearchActivity.presenter;

public interface FileSearcher {
    void search(String keyword, int offsetBase, int limitMax);
}
