/*
 * Writes the whole response body into the target file on Volley's worker thread, then hands that
 * same File to the listener. A failed write goes to the error listener as a ParseError.
 */
package de.welletix.bahnhoflive.requests.stationInfo;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads a file (a PDF) into the target file and delivers that file.
 */
public class PDFRequest extends Request<File> {

    private final Response.Listener<File> listener;
    private final File target;

    public PDFRequest(String url, Response.ErrorListener errorListener, Response.Listener<File> listener, File target) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.target = target;
        // The file itself holds the download, so Volley's cache is turned off for this request.
        setShouldCache(false);
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        // FileOutputStream replaces any earlier contents of the target.
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(response.data);
            // The cache headers are parsed, but caching stays off for this request.
            return Response.success(target, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(File file) {
        listener.onResponse(file);
    }
}
