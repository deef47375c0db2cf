/*
 * Stand-in for the Radaee PDF engine's view (the renderer cannot be had here): a plain View that
 * holds the open Document and its listener; it draws nothing.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.VPage;

/**
 * Only keeps the opened Document and listener and draws nothing; PDFSetBmpFormat drops its format,
 * where the engine's view renders pages into bitmaps of that format.
 */
public class PDFLayoutView extends View {

    public interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageChanged(int pageno);

        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);

        void OnPDFBlankTapped();

        void OnPDFSelectEnd(String text);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenJS(String js);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenSound(int[] paras, String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFOpen3D(String path);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();
    }

    private Document doc;
    private PDFLayoutListener listener;

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFSetBmpFormat(Bitmap.Config format) {
    }

    public void PDFOpen(Document doc, PDFLayoutListener listener) {
        this.doc = doc;
        this.listener = listener;
        if (listener != null) {
            listener.OnPDFPageChanged(0);
        }
    }

    public Document PDFGetDoc() {
        return doc;
    }

    public void PDFClose() {
        doc = null;
        listener = null;
    }
}
