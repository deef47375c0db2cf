/*
 * Shows a page from the app's assets in a web view, with the action bar titled by the "title"
 * argument.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a page bundled in the assets ("url", e.g. imprint.html) under its "title".
 */
public class ImprintFragment extends MeinBahnhofFragment {
    private String title;
    private String url;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The arguments are read as soon as they are set, so args must not be null.
        title = args.getString("title");
        url = args.getString("url");
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl("file:///android_asset/" + url);
        return webView;
    }
}
