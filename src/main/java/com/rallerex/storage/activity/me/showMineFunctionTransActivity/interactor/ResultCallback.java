/*
 * Reports the result of a batch file operation: the affected files plus an optional grouped map,
 * or an error message.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity.interactor;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;
import java.util.Map;

public interface ResultCallback {

    void onSuccess(List<FileBean> list, Map<Integer, List<FileBean>> result);

    void onError(String message);
}
