package com.rallerex.storage.activity.login;

import android.content.Context;

import com.f.finder.ViewFinderView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The serial scanner of InputBoxSerialNumberActivity: the ZXing scanner view with the app's own
 * view finder (com.f.finder.ViewFinderView), reporting to the screen.
 */
class CaptureHelper extends ZXingScannerView {

    CaptureHelper(Context context, ResultHandler resultHandler) {
        super(context);
        setResultHandler(resultHandler);
    }

    @Override
    protected me.dm7.barcodescanner.core.ViewFinderView createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }
}
