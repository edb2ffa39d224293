/*
 * Shows the page given by the "url" argument in a WebView and puts the "titel" argument into the
 * action bar. Whenever a title is given, the host activity must be MainActivity, since the
 * activity is cast to it.
 */
package de.evrotec.modehausdemitarbeiter.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import de.evrotec.modehausdemitarbeiter.MainActivity;
import de.evrotec.modehausdemitarbeiter.R;

public class WebViewUrlFragment extends Fragment {
    private static final String TAG = "WebViewUrlFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.fragment_webview, container, false);

        // Get WebView
        WebView webView = rootView.findViewById(R.id.webView);

        // Get arguments
        Bundle arguments = getArguments();
        // getString returns null for missing keys, so both values are checked for null before use.
        String url = "", title = "";
        if (arguments != null) {
            url = arguments.getString("url");
            title = arguments.getString("titel");
        }
        if (title != null && !title.isEmpty()) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        }

        // Configure and start loading
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        if (url != null && !url.isEmpty())
            webView.loadUrl(url);

        // Every link the page follows is loaded into this same view and reported as handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        return rootView;
    }
}
