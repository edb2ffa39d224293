/*
 * Shows a full-screen DecoratedBarcodeView as its only content and asks it for one decode. The
 * camera runs only between onResume and onPause. The first decoded code goes back to the caller as
 * a RESULT_OK extra, and then the activity finishes.
 */
package de.evrotec.modehausdemitarbeiter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Scans one barcode with the camera and finishes with its text under "eanScanned". Back cancels.
 */
public class SimpleScannerActivity extends Activity implements BarcodeCallback {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // With decodeSingle, barcodeResult is called once and decoding then stops, so a second
        // code cannot replace the result.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra("eanScanned", result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Left empty: candidate points found while decoding are neither drawn nor used.
     */
    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
