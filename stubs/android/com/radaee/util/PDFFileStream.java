/* Stand-in for the Radaee PDF engine: a document stream read from a file. */
package com.radaee.util;

import com.radaee.pdf.Document;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PDFFileStream implements Document.PDFStream {
    private String path;

    public boolean open(String path) {
        this.path = path;
        return Files.isReadable(Paths.get(path));
    }

    public void close() {
        path = null;
    }

    @Override
    public byte[] readAll() {
        try {
            return path == null ? null : Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }
}
