/*
 * Logs in before each test, taps one main-screen button and checks where it leads: the fragment in
 * the container, the URL the WebView last loaded, the action bar title or the outfit list.
 * Scanning runs in two steps. startScan grants the permissions and captures the intent that
 * started SimpleScannerActivity. scan then builds that activity, feeds its callback a code and
 * hands its result back. Each helper idles the main looper after acting, so work the app posted
 * has run before the assertions.
 */
package de.evrotec.modehausdemitarbeiter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import de.evrotec.modehausdemitarbeiter.ui.main.BestandsabfrageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each job behind a main-screen button, logged in as the stand-in's user who may use them all.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * The expected digistore_url of the logged-in account; each page URL checked below is this
     * prefix plus a script name and a query.
     */
    private static final String DIGISTORE = "https://b2b-backend.shop.example/digistore/mitte/";
    private static final String EAN = "4001234567890";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void logIn() throws Exception {
        controller = TestApp.start();
        activity = controller.get();
        TestApp.login(activity, "anna@modehaus.example", "sommer2026");
    }

    /**
     * Idling runs what the click posted, such as fragment transactions, before the caller looks at
     * the views.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null while the WebView has loaded nothing, which the cancelled-scan check relies on.
     */
    private String loadedUrl() {
        WebView webView = activity.findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * String.valueOf turns a missing title into the text null, so a comparison fails instead of
     * throwing.
     */
    private String actionBarTitle() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Taps scan with the permissions granted and returns what the scanner was started with. */
    private Intent startScan() {
        // With the permissions granted beforehand, the tap starts the scanner at once instead of
        // asking for them first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.buttonScan);
        // Reading the started intent also takes it off Robolectric's queue, so a later call sees
        // only newer starts.
        Intent scanIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SimpleScannerActivity.class.getName(), scanIntent.getComponent().getClassName());
        return scanIntent;
    }

    /** Runs the scanner, hands a code to its callback as the camera would and delivers its result. */
    private void scan(Intent scanIntent, String code) {
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, scanIntent)
                .setup().get();
        // A Result with no raw bytes or points is enough, since barcodeResult reads only the text.
        scanner.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null));
        ShadowActivity scannerShadow = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        // Robolectric does not return the scanner's result by itself, so it is delivered by hand
        // and matched to the request through the same intent.
        shadowOf(activity).receiveResult(scanIntent, scannerShadow.getResultCode(), scannerShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stockLookupAsksForPermissionsThenShowsTheScannedEan() {
        tap(R.id.buttonBestandsabfrage);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BestandsabfrageFragment);

        // Without granted permissions, this first tap only requests them in the asserted order and
        // starts nothing else, as the empty queue after the request shows.
        tap(R.id.buttonScan);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent scanIntent = startScan();
        shadowOf(activity).receiveResult(scanIntent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.etEan)).getText().toString());
        assertNull(loadedUrl());

        scan(startScan(), EAN);
        assertEquals(EAN, ((EditText) activity.findViewById(R.id.etEan)).getText().toString());
        // The scanned EAN, the user name and the store go into the check page's query string.
        assertEquals(DIGISTORE + "check_ipod.html?q=" + EAN + "&u=anna&store=Mitte", loadedUrl());
    }

    @Test
    public void reservationLoadsTheReservationPageForTheScannedEan() {
        tap(R.id.buttonReservierung);
        scan(startScan(), EAN);
        assertEquals(DIGISTORE + "uncheck_res.php?q=" + EAN + "&u=anna&store=Mitte", loadedUrl());
    }

    @Test
    public void outfitsListTheStandInsOutfitsAndOpenTheChosenOne() {
        tap(R.id.buttonOutfit);
        // The list comes from a network request, so the test waits for its progress dialog to
        // close before reading the adapter.
        TestApp.waitForProgressDialog();
        ListView list = activity.findViewById(R.id.lvOutfits);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Business Herren", list.getAdapter().getItem(1).toString());

        // Position and id 1 select the second entry, the one whose label is checked above.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof BestandsabfrageFragment);
        assertEquals("102", shown.getArguments().getString("outfit"));
    }

    @Test
    public void outfitListAnsweredAfterGoingBackIsDroppedWithItsProgressDialog() throws Exception {
        // There are no helpers here, so the pop runs before the looper is idled and the outfit
        // request is still open when its fragment leaves. The sleep gives the request time to
        // answer, and idling then delivers that answer.
        activity.findViewById(R.id.buttonOutfit).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedOutfitFetchClosesTheProgressDialogAndLeavesTheListEmpty() {
        // Points the stored digistore_url under an extra folder, so the outfit request fails.
        Daten.setStringVar(activity, "digistore_url", DIGISTORE + "unbekannt/");
        controller.pause().resume();

        tap(R.id.buttonOutfit);
        TestApp.waitForProgressDialog();
        // A failed fetch leaves no adapter at all, not an empty one.
        assertNull(((ListView) activity.findViewById(R.id.lvOutfits)).getAdapter());
    }

    @Test
    public void sliderLoadsTheSliderPage() {
        tap(R.id.buttonSlider);
        assertEquals(DIGISTORE + "get_sliders.ajax.php", loadedUrl());
        assertEquals("Slider", actionBarTitle());
    }

    @Test
    public void cancelReservationLoadsTheReservationScript() {
        tap(R.id.buttonReservierungAufheben);
        assertEquals(DIGISTORE + "uncheck_res.php", loadedUrl());
        assertEquals("Reservierung aufheben", actionBarTitle());
    }

    @Test
    public void cashCheckoutSendsUserInfoAndItsHash() {
        tap(R.id.buttonKassenCheckout);
        // The hash is recomputed with Util.calculateHash instead of being fixed here, so only the
        // user info string is spelled out.
        String userinfo = "PK3MITTE$12$7";
        // endsWith leaves the host and the path in front of the page out of the check.
        assertTrue(loadedUrl().endsWith("/cash-checkout-webview?u=anna&userinfo=" + userinfo
                + "&hash=" + Util.calculateHash(userinfo)));
        assertEquals("Kassen-Checkout", actionBarTitle());
    }
}
