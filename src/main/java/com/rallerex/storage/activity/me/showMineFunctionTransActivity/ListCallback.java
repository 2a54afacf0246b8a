package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import java.util.List;

/** A box reply whose result is a list, read with Gson: {"result":[...]}. */
public class ListCallback<T> {
    private List<T> result;

    public List<T> getResult() {
        return result;
    }
}
