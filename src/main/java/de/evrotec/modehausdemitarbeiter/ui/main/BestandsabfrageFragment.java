/*
 * Lets staff scan an article barcode and shows that article's stock or reservation page in an
 * embedded WebView. A click on the scan button first checks that write storage, read storage and
 * camera permissions are all granted, then starts SimpleScannerActivity for a result.
 * onActivityResult takes the scanned EAN from the returned intent, writes it into the text field
 * and builds a query URL from stored settings. The "modus" argument picks the page: "reservierung"
 * selects the reservation page and anything else the stock check page.
 */
package de.evrotec.modehausdemitarbeiter.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.evrotec.modehausdemitarbeiter.Daten;
import de.evrotec.modehausdemitarbeiter.R;
import de.evrotec.modehausdemitarbeiter.SimpleScannerActivity;

public class BestandsabfrageFragment extends Fragment {
    private static final String TAG = "BestandsabfrageFrag";

    private Button buttonScan;
    /**
     * Filled from the "customer_check" argument; Bundle.getInt yields 0 when the key is absent.
     */
    private int customer_check = 0;
    private String modus;
    private WebView webView;
    private String outfitCatId;
    private String eanScanned;
    private EditText etEan;

    /**
     * Request codes that tie the permission request and the scanner result back to this fragment;
     * only SCAN_REQUEST is matched in onActivityResult.
     */
    private final int MY_PERMISSIONS_REQUEST = 1234;
    private final int SCAN_REQUEST = 2345;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle arguments;
        View rootView = inflater.inflate(
                R.layout.fragment_bestandsabfrage, container, false);

        // Default mode. getString below can still set it to null when there is no "modus" key,
        // which the equals call in onActivityResult tolerates because the literal is the receiver.
        modus = "";

        // Get arguments
        arguments = getArguments();
        if (arguments != null) {
            String s = arguments.getString("outfit");
            if (s != null) {
                outfitCatId = s;
            }
            modus = arguments.getString("modus");
            customer_check = arguments.getInt("customer_check");
        }

        buttonScan = rootView.findViewById(R.id.buttonScan);
        etEan = rootView.findViewById(R.id.etEan);
        webView = rootView.findViewById(R.id.webView);

        buttonScan.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");

                // When any of the three permissions is missing, this click only asks for them; the
                // scanner opens only on a click made once all three are granted.
                if (!checkPermissions())
                    requestPermissions(new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST);
                else
                    startScanIntent();
            }
        });

        return rootView;
    }

    private void startScanIntent() {
        Intent scanIntent = new Intent(getActivity(),
                SimpleScannerActivity.class);
        startActivityForResult(scanIntent, SCAN_REQUEST);
    }

    private boolean checkPermissions() {
        // Returns true only if every one of the three permissions is granted, each checked against
        // the host activity.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful scan result is handled; a cancelled scan leaves the field and the page
        // unchanged.
        if (requestCode == SCAN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String username, digiStoreRoot, partnerStore;
                eanScanned = intent.getStringExtra("eanScanned");

                etEan.setText(eanScanned);

                webView.invalidate();
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Navigations whose URL starts with "scan" return false, so the WebView handles
                // them itself; every other link is loaded into this same view and reported as
                // handled.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "Clicked URL: " + url);
                        if (url.startsWith("scan"))
                            return false;

                        view.loadUrl(url);
                        return true;
                    }
                });

                // Server root, user and store are read from stored settings at scan time, so the
                // URL reflects the current login.
                digiStoreRoot = Daten.getStringVar(getActivity(), "digistore_url");
                username = Daten.getStringVar(getActivity(), "username");
                partnerStore = Daten.getStringVar(getActivity(), "partner_name");

                String url;
                if ("reservierung".equals(modus))
                    url = digiStoreRoot + "uncheck_res.php?q=" + eanScanned + "&u=" + username + "&store=" + partnerStore;
                else
                    url = digiStoreRoot + "check_ipod.html?q=" + eanScanned + "&u=" + username + "&store=" + partnerStore;


                Log.d(TAG, "Webview URL: " + url);
                webView.loadUrl(url);
            }
        }
    }
}
