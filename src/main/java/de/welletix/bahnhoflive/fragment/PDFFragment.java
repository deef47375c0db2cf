/*
 * Shows a PDF in a radaee PDFLayoutView, follows the sensor orientation and hides a rotate hint
 * after a delay. onCreateView takes the document from the first available source. It checks, in
 * order, a static handed-over Document, a document saved in the state bundle, and the "url"
 * argument, which is downloaded by PDFRequest into the files directory or reused from there. Every
 * open result passes through ProcessOpenResult, which either shows the document or tears
 * everything down and shows the could-not-load view. cleanup closes the view, document and file
 * stream together and runs before each load and on destroy.
 */
package de.welletix.bahnhoflive.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.util.PDFFileStream;
import com.radaee.view.VPage;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.requests.stationInfo.PDFRequest;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

public class PDFFragment extends MeinBahnhofFragment implements PDFLayoutView.PDFLayoutListener {
    private String title;
    private String url;
    private static final String pdf_baseurl = "https://pdf-host.example/station-info";

    /**
     * Static slot for a document handed over from elsewhere; the first onCreateView that finds it
     * takes it and clears the slot.
     */
    protected static Document ms_tran_doc;
    private Document m_doc = null;

    /**
     * True only for handed-over or restored documents; documents from a URL are loaded again from
     * the URL instead of being stored in the bundle.
     */
    private boolean need_save_doc = false;
    /**
     * Static counter that gives each handed-over document its own cache file name.
     */
    private static int m_tmp_index = 0;
    private PDFFileStream m_http_stream = null;

    private PDFLayoutView pdfView;

    private View orientationPopup;
    private View couldNotLoad;

    public PDFFragment() {
    }

    @Override
    public int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        setUIArguments(args);
    }

    public void setUIArguments(Bundle args) {
        title = args.getString("title");
        url = args.getString("url");
    }


    @Override
    public String getActionBarTitle() {
        return title;
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_siteplan2, container, false);
        if (savedInstanceState != null) {
            setUIArguments(savedInstanceState);
        }

        orientationPopup = v.findViewById(R.id.pdf_orientationMessage);

        // When the view is recreated, the old view's document is closed before the field points at
        // the new view.
        if (pdfView != null)
            pdfView.PDFClose();

        pdfView = v.findViewById(R.id.view);
        couldNotLoad = v.findViewById(R.id.pdf_couldNotLoad);

        if (ms_tran_doc != null) {
            m_doc = ms_tran_doc;
            ms_tran_doc = null;
            // The counter is written as eight hex digits, so index 0 gives temp00000000.dat and
            // index 26 gives temp0000001a.dat.
            m_doc.SetCache(String.format("%s/temp%08x.dat", Global.tmp_path, m_tmp_index));
            m_tmp_index++;
            pdfView.PDFSetBmpFormat(Bitmap.Config.RGB_565);
            pdfView.PDFOpen(m_doc, pdfLayoutListener);
            need_save_doc = true;
        } else if (savedInstanceState != null && (m_doc = Document.BundleRestore(savedInstanceState)) != null) {
            // A handed-over document saved with the state opens again.
            pdfView.PDFOpen(m_doc, pdfLayoutListener);
            need_save_doc = true;
        } else if (url != null) {
            loadPDF(url, true);
        } else {
            Log.e("KK", "neither url nor content is set!");
        }
        return v;
    }

    /**
     * isStationMap picks the file: true uses stationmap.pdf and reuses it if present; false uses
     * tracks.pdf and always downloads. Every call shown passes true. cleanup runs first so the
     * previous document is closed before a new one opens.
     */
    private void loadPDF(String url, boolean isStationMap) {
        Log.e("KK", "load PDF: " + url);
        cleanup();

        File f = new File(activity.getFilesDir(), isStationMap ? "stationmap.pdf" : "tracks.pdf");
        if(f.exists() && isStationMap) { //cache stationmap.pdf
            loadPDFFromFile(f);
        }
        else {
            String asciiURl = "";
            try {
                // Spaces become %20, then toASCIIString percent-encodes any other non-ASCII
                // characters, so "Plan Köln.pdf" becomes "Plan%20K%C3%B6ln.pdf". On a syntax error
                // the empty string is requested.
                asciiURl = new URI(url.replaceAll(" ", "%20")).toASCIIString();
            } catch (URISyntaxException use) {
                use.printStackTrace();
            }
            // The target file f is handed to PDFRequest; on success a File comes back and is
            // opened from disk.
            RestHelper.getQueue().add(new PDFRequest(asciiURl,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            couldNotLoad.setVisibility(View.VISIBLE);
                        }
                    },
                    new Response.Listener<File>() {
                        @Override
                        public void onResponse(File f) {
                            Log.e("KK", "file ready: " + f.length());
                            // A screen left during the download opens nothing; the file stays.
                            if (isAdded()) {
                                loadPDFFromFile(f);
                            }
                        }
                    }, f));
        }
    }

    private void loadPDFFromFile(File f) {
        if (f != null) {
            // The stream is kept in a field so cleanup can close it after the document.
            m_http_stream = new PDFFileStream();
            m_http_stream.open(f.getPath());

            m_doc = new Document();
            // Opened with a null password; the result code decides what ProcessOpenResult shows.
            int ret = m_doc.OpenStream(m_http_stream, null);
            Log.e("KK", "PDF OPEN ret=" + ret);
            ProcessOpenResult(ret);
        } else {
            Log.e("KK", "file is null but should not");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If this fragment loaded nothing, it adopts the view's document so that cleanup and state
        // saving can reach it.
        if (m_doc == null)
            m_doc = pdfView.PDFGetDoc();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationPopup.setVisibility(View.GONE);
        } else {
            // In portrait the hint hides after 4000 ms. Timer runs on its own thread, so the
            // change is posted to the view to run on the UI thread.
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (orientationPopup != null)
                        orientationPopup.post(new Runnable() {
                            @Override
                            public void run() {
                                orientationPopup.setVisibility(View.GONE);
                            }
                        });

                }
            }, 4000);
        }
    }

    private void cleanup() {
        if (pdfView != null) {
            pdfView.PDFClose();
        }

        if (m_doc != null) {
            m_doc.Close();
            m_doc = null;
        }

        if (m_http_stream != null) {
            m_http_stream.close();
            m_http_stream = null;
        }
    }

    @Override
    public void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The document is saved into the bundle and then closed; onCreateView reopens it after
        // restore.
        if (need_save_doc && m_doc != null) {
            Document.BundleSave(outState, m_doc);
            m_doc.Close();
            m_doc = null;
        }
        // URL and title are saved only together with a URL, and setUIArguments reads both back on
        // restore.
        if (url != null) {
            outState.putString("url", url);
            outState.putString("title", title);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 0 means success: the document is shown and the error view hidden. -1, -2, -3 and -10 map to
     * the listed causes, and any other code to an unknown error; every failure goes to onFail.
     */
    private final void ProcessOpenResult(int ret) {
        switch (ret) {
            case 0:
                pdfView.PDFOpen(m_doc, pdfLayoutListener);
                couldNotLoad.setVisibility(View.GONE);
                break;
            case -1:
                onFail("Open Failed: Invalid Password");
                break;
            case -2:
                onFail("Open Failed: Unknown Encryption");
                break;
            case -3:
                onFail("Open Failed: Damaged or Invalid PDF file");
                break;
            case -10:
                onFail("Open Failed: Access denied or Invalid path");
                break;
            default:
                onFail("Open Failed: Unknown Error");
                break;
        }
    }

    /**
     * Closes view, document and stream so no half-open document remains, then shows the
     * could-not-load view.
     */
    private void onFail(String msg) {
        cleanup();
        couldNotLoad.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Turning to landscape while resumed hides the rotate hint at once instead of waiting for
        // the timer.
        if (isResumed() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (orientationPopup != null) {
                orientationPopup.setVisibility(View.GONE);
            }
        }
        super.onConfigurationChanged(newConfig);
        // After any configuration change, a URL-backed view reloads after 200 ms; since
        // isStationMap is true, a cached stationmap.pdf is reopened without downloading.
        if (pdfView != null && url != null) {
            pdfView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPDF(url, true);
                }
            }, 200);
        } else {
            Log.e("KK", "m_view is null");
        }
    }

    // listener handed to the PDF view; only opens tapped links, other events are ignored
    PDFLayoutView.PDFLayoutListener pdfLayoutListener = new PDFLayoutView.PDFLayoutListener() {

        @Override
        public void OnPDFPageModified(int pageno) {
        }

        @Override
        public void OnPDFPageChanged(int pageno) {
        }

        @Override
        public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot) {
        }

        @Override
        public void OnPDFBlankTapped() {
        }

        @Override
        public void OnPDFSelectEnd(String text) {
        }

        // A tapped link opens through an ACTION_VIEW intent; any exception, such as no app being
        // able to handle the link, is swallowed.
        @Override
        public void OnPDFOpenURI(String uri) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(uri);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
            }
        }

        @Override
        public void OnPDFOpenJS(String js) {

        }

        @Override
        public void OnPDFOpenMovie(String path) {

        }

        @Override
        public void OnPDFOpenSound(int paras[], String path) {

        }

        @Override
        public void OnPDFOpenAttachment(String path) {

        }

        @Override
        public void OnPDFOpen3D(String path) {

        }

        @Override
        public void OnPDFZoomStart() {

        }

        @Override
        public void OnPDFZoomEnd() {

        }
    };

    /**
     * The fragment's own listener methods are all empty; every PDFOpen call shown passes
     * pdfLayoutListener instead.
     */
    @Override
    public void OnPDFPageModified(int pageno) {

    }

    @Override
    public void OnPDFPageChanged(int pageno) {

    }

    @Override
    public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot) {

    }

    @Override
    public void OnPDFBlankTapped() {

    }

    @Override
    public void OnPDFSelectEnd(String text) {

    }

    @Override
    public void OnPDFOpenURI(String uri) {

    }

    @Override
    public void OnPDFOpenJS(String js) {

    }

    @Override
    public void OnPDFOpenMovie(String path) {

    }

    @Override
    public void OnPDFOpenSound(int paras[], String path) {
    }

    @Override
    public void OnPDFOpenAttachment(String path) {

    }

    @Override
    public void OnPDFOpen3D(String path) {

    }

    @Override
    public void OnPDFZoomStart() {

    }

    @Override
    public void OnPDFZoomEnd() {

    }
}
