package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for android-pdf-viewer's listener.OnLoadCompleteListener (not served by a registry):
 * told when PDFView has finished loading a document.
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
