/*
 * Stand-in for the Radaee PDF engine (it cannot be had here): opens a stream, tells a PDF from
 * anything else, counts its pages and keeps that count in a saved state; nothing is rendered.
 */
package com.radaee.pdf;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {

    /** A source of a document's bytes. */
    public interface PDFStream {
        byte[] readAll();
    }

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int pageCount = -1;

    /**
     * 0 when the stream holds a PDF with at least one page, -10 when it cannot be read, -3 when
     * it is no PDF or damaged. No password is needed by this engine.
     */
    public int OpenStream(PDFStream stream, String password) {
        byte[] data = stream != null ? stream.readAll() : null;
        if (data == null) {
            return -10;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-") || !text.contains("%%EOF")) {
            return -3;
        }
        int pages = 0;
        Matcher m = PAGE_OBJECT.matcher(text);
        while (m.find()) {
            pages++;
        }
        if (pages == 0) {
            return -3;
        }
        pageCount = pages;
        return 0;
    }

    public int GetPageCount() {
        return pageCount;
    }

    /** Where the engine may keep its cache; this stand-in keeps none. */
    public void SetCache(String path) {
    }

    public void Close() {
        pageCount = -1;
    }

    public static void BundleSave(Bundle bundle, Document doc) {
        bundle.putInt("radaee_page_count", doc.pageCount);
    }

    /** The document BundleSave put into the bundle, or null when it holds none. */
    public static Document BundleRestore(Bundle bundle) {
        if (!bundle.containsKey("radaee_page_count")) {
            return null;
        }
        Document doc = new Document();
        doc.pageCount = bundle.getInt("radaee_page_count");
        return doc;
    }
}
