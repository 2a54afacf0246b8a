package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;

/**
 * Stand-in for android-pdf-viewer's PDFView (not served by a registry; PDF rendering cannot run
 * under Robolectric). It renders nothing: load() shows the file's name and a note that no preview
 * is drawn, then reports completion with 0 pages.
 */
public class PDFView extends TextView {

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private int defaultPage;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public void load() {
            setText(file.getName() + "\n(PDF preview not rendered)");
            post(() -> {
                if (onLoadCompleteListener != null) {
                    onLoadCompleteListener.loadComplete(0);
                }
            });
        }
    }
}
