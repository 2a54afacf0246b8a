package me.dm7.barcodescanner.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the dm7 barcode scanner's camera view. The camera is a device that does not run
 * here: starting it only shows the view finder, and no frame ever arrives to be decoded.
 */
public abstract class BarcodeScannerView extends FrameLayout {
    private ViewFinderView viewFinder;
    private float aspectTolerance;
    private boolean previewing;

    public BarcodeScannerView(Context context) {
        super(context);
    }

    /** The view drawn over the camera preview; subclasses may give their own. */
    protected ViewFinderView createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void setAspectTolerance(float aspectTolerance) {
        this.aspectTolerance = aspectTolerance;
    }

    public void startCamera() {
        if (viewFinder == null) {
            viewFinder = createViewFinderView(getContext());
            addView(viewFinder);
        }
        previewing = true;
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public void stopCamera() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }
}
