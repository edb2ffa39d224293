/*
 * Sends a multipart form POST to Daten.APIURL plus a relative script path, and hands the response
 * body to a delegate. AsyncTask drives the order: onPreExecute may show a modal progress dialog on
 * the UI thread, doInBackground checks reachability and runs the request synchronously on a worker
 * thread, and onPostExecute closes the dialog and calls delegate.processFinish on the UI thread.
 * The result is null whenever the host is unreachable, the status is not 2xx, or an IOException
 * occurs.
 */
package de.evrotec.modehausdemitarbeiter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FetchJSONTask extends AsyncTask<Integer, Integer, String> {
    private final String TAG = "FetchJSONTask";
    /**
     * Must be assigned before execute(), because onPostExecute calls it without a null check.
     */
    public AsyncResponse delegate = null;
    /**
     * Key/value pairs sent as form fields in list order; the list may be null.
     */
    private List<Pair> parameter;
    private String url;
    private Context context;
    /**
     * When non-empty, replaces the default progress dialog title.
     */
    private String infoText;
    /**
     * Stays true when the three-argument constructor is used.
     */
    private boolean showProgressDialog = true;
    private ProgressDialog progressDialog;

    public FetchJSONTask(Context context, List<Pair> parameter, String url) {
        this.context = context;
        this.parameter = parameter;
        this.url = url;
    }

    public FetchJSONTask(Context context, List<Pair> parameter, String url, boolean showProgressDialog) {
        this.context = context;
        this.parameter = parameter;
        this.url = url;
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // A one-second TCP probe runs first; if it fails, no request is made and the delegate gets
        // null.
        boolean connected = Util.isHostReachable();
        if (connected) {
            // Raises OkHttp's java.util.logging level to FINE for the whole process.
            Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            if (parameter != null) {
                for (Pair par :
                        parameter) {
                    String key = par.getKey();
                    String val = par.getValue();
                    // A pair with a null key or value is skipped, because addFormDataPart needs
                    // both.
                    if (key != null && val != null) {
                        builder.addFormDataPart(key, val);
                    }
                }
            }
            MultipartBody requestBody = builder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // The worst case before failure is 10 s to connect, 10 s per write and 60 s between
            // reads.
            clientBuilder
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS);
            // A new client is built for each task, so tasks share no connection pool.
            OkHttpClient client = clientBuilder.build();
            String fullUrl = Daten.APIURL + url;
            Log.d(TAG, "fullUrl: " + fullUrl);
            Request request = new Request.Builder().url(fullUrl).post(requestBody).build();
            try {
                // execute() blocks, which is acceptable here because doInBackground runs off the
                // main thread.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // string() reads the whole body at once and consumes it, so it can only be
                    // called once.
                    String responseString = response.body().string();
                    response.body().close();
                    response.close();
                    return responseString;
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Keine Internetverbindung!");
        }
        // null covers every failure path, so a delegate must handle null.
        return null;
    }

    @Override
    protected void onPreExecute() {
        // When the dialog is shown, context must be able to host one, such as an Activity.
        String dialog_title = context.getString(R.string.daten_werden_uebertragen);
        if (infoText != null && !infoText.isEmpty()) {
            dialog_title = infoText;
        }
        if (showProgressDialog) {
            // The four-argument show() creates an indeterminate dialog that the back key cannot
            // cancel.
            progressDialog = ProgressDialog.show(context, dialog_title, null, true);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (showProgressDialog) {
            // progressDialog only exists when showProgressDialog is true, so this check must match
            // the one in onPreExecute.
            progressDialog.dismiss();
        }
        // Runs on the UI thread, so the delegate may update views directly.
        delegate.processFinish(result);
    }
}
