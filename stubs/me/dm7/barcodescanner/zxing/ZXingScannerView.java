package me.dm7.barcodescanner.zxing;

import android.content.Context;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Stand-in for the dm7 ZXing scanner view: hands decoded codes to its ResultHandler. With no
 * camera frames here, nothing is ever decoded.
 */
public class ZXingScannerView extends BarcodeScannerView {
    private ResultHandler resultHandler;

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
}
