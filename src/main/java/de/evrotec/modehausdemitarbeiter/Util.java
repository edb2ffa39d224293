/*
 * Static helpers shared by the app: an info dialog, lenient JSON getters, the server reachability
 * probe used by FetchJSONTask, date reformatting, login-response storage into Daten, a HEAD
 * existence check, bitmap rotation, a daily SHA-256 hash, email validation and outfit-list
 * parsing. The JSON getters return sentinel values (-1, -1.0 or "") instead of throwing, so
 * parseOutfitsJson keeps going through objects with missing or bad fields. parseLoginJson writes
 * the login result into preferences that Daten.isLoggedIn and other callers read later.
 */
package de.evrotec.modehausdemitarbeiter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private static final String TAG = "Util";

    /**
     * The single button only dismisses the dialog. context must be able to host an AppCompat
     * dialog.
     */
    static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Converts a fixed 320 dp to pixels; at a density of 2.0 this gives 640, and at 1.5 it gives
     * 480. The cast truncates any fractional part.
     */
    static int getImageWidth(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        float width_dp = 320;
        int width_px = (int) (width_dp * displaymetrics.density);
        return width_px;
    }

    /**
     * Returns -1.0 when the key is missing or the value cannot be read as a number, so a real -1.0
     * looks the same as a failure.
     */
    static double getJsonDouble(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1.0;
    }

    /**
     * Returns "" for a missing key and for any value whose string form is "null", which includes
     * JSON null as well as the literal text "null".
     */
    static String getJsonString(JSONObject json, String key) {
        String jString = "";
        if (json.has(key)) {
            try {
                jString = json.getString(key);
                if (jString.equals("null")) {
                    return "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jString;
    }

    /**
     * Returns -1 when the key is missing or the value cannot be converted, so -1 cannot be a real
     * value; on Android, getInt also accepts numeric strings.
     */
    static int getJsonInt(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Prüfen, ob der Server erreichbar ist
     */
    static boolean isHostReachable() {
        // Probes the backend domain on port 443.
        return hostReachable(Daten.DOMAIN, 443);
    }

    /**
     * Opens a raw TCP connection and closes it again. The host name is resolved in the
     * InetSocketAddress constructor, before the 1000 ms timeout applies, so a slow DNS lookup can
     * take longer than one second.
     */
    private static boolean hostReachable(String host, int port) {
        int timeoutMs = 1000;
        Socket sock = new Socket();
        SocketAddress sockaddr = new InetSocketAddress(host, port);

        try {
            sock.connect(sockaddr, timeoutMs);
            // Success only proves that a TCP handshake worked, not that HTTP requests will
            // succeed.
            return true;
        } catch (IOException e) {
            // A timeout, refused connection or unresolved host (UnknownHostException) all land
            // here as false.
            return false;
        } finally {
            try {
                // Runs after both outcomes, so the probe socket is never left open.
                sock.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and keeps only the date part as dd.MM.yyyy. It returns "" on a
     * parse error. The formatter is lenient by default, so out-of-range fields roll over instead
     * of failing.
     */
    static String isoDateTimeToGerman(String dateTime) {
        SimpleDateFormat germanFormat = new SimpleDateFormat("dd.MM.yyyy");
        String datetimeGerman = "";
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = isoFormat.parse(dateTime);
            datetimeGerman = germanFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datetimeGerman;
    }

    /**
     * DateFormat.parse only needs a matching prefix, so a full date-time string is also accepted
     * and its time part is ignored. Unparseable input returns "".
     */
    static String isoDateToGerman(String date) {
        SimpleDateFormat germanFormat = new SimpleDateFormat("dd.MM.yyyy");
        String dateGerman = "";
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dob = isoFormat.parse(date);
            dateGerman = germanFormat.format(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateGerman;
    }

    static void setActionbarTitle(Context context, String title) {
        // context must be a MainActivity, or this cast throws ClassCastException.
        ActionBar actionBar = ((MainActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Does nothing when the "login" key is absent. Shows an error dialog when "login" is any value
     * other than "success". On success, stores each field from "data" that is present. Absent
     * fields keep whatever an earlier login stored. The password hash is not stored here.
     */
    public static void parseLoginJson(String json, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("login")) {
                if (!jsonObject.getString("login").equals("success")) {
                    Util.showMessage(context, context.getString(R.string.login_nicht_erfolgreich), context.getString(R.string.email_und_passwort_ueberpruefen));
                } else {
                    // ########## Lade Daten des eingeloggten Partners/Users ##########//
                    if (jsonObject.has("data")) {
                        // If a field read with getInt or getString has the wrong type, a
                        // JSONException skips the remaining fields, but the fields already written
                        // stay saved.
                        JSONObject partnerUserDataJson = jsonObject.getJSONObject("data");
                        if (partnerUserDataJson.has("uid")) {
                            // Together with the stored password hash, this uid decides
                            // Daten.isLoggedIn.
                            Daten.setUid(partnerUserDataJson.getString("uid"), context);
                        }
                        if (partnerUserDataJson.has("feuserid")) {
                            Daten.setIntVar(context, "feuserid", partnerUserDataJson.getInt("feuserid"));
                        }
                        if (partnerUserDataJson.has("is_active")) {
                            Daten.setIntVar(context, "is_active", partnerUserDataJson.getInt("is_active"));
                        }
                        if (partnerUserDataJson.has("partner_id")) {
                            Daten.setIntVar(context, "partner_id", partnerUserDataJson.getInt("partner_id"));
                        }
                        if (partnerUserDataJson.has("partner_key")) {
                            Daten.setStringVar(context, "partner_key", partnerUserDataJson.getString("partner_key"));
                        }
                        if (partnerUserDataJson.has("username")) {
                            Daten.setStringVar(context, "username", partnerUserDataJson.getString("username"));
                        }
                        if (partnerUserDataJson.has("user_name")) {
                            Daten.setStringVar(context, "user_name", partnerUserDataJson.getString("user_name"));
                        }
                        if (partnerUserDataJson.has("user_email")) {
                            Daten.setStringVar(context, "user_email", partnerUserDataJson.getString("user_email"));
                        }
                        if (partnerUserDataJson.has("allowed_sections")) {
                            Daten.setStringVar(context, "allowed_sections", partnerUserDataJson.getString("allowed_sections"));
                        }
                        if (partnerUserDataJson.has("partner_name")) {
                            Daten.setStringVar(context, "partner_name", partnerUserDataJson.getString("partner_name"));
                        }
                        if (partnerUserDataJson.has("url")) {
                            Daten.setStringVar(context, "url", partnerUserDataJson.getString("url"));
                        }
                        if (partnerUserDataJson.has("digistore_url")) {
                            Daten.setStringVar(context, "digistore_url", partnerUserDataJson.getString("digistore_url"));
                        }
                        if (partnerUserDataJson.has("logo_url")) {
                            Daten.setStringVar(context, "logo_url", partnerUserDataJson.getString("logo_url"));
                        }
                        if (partnerUserDataJson.has("stock_offset")) {
                            Daten.setIntVar(context, "stock_offset", partnerUserDataJson.getInt("stock_offset"));
                        }
                        if (partnerUserDataJson.has("max_qty")) {
                            Daten.setIntVar(context, "max_qty", partnerUserDataJson.getInt("max_qty"));
                        }
                        if (partnerUserDataJson.has("next_order_number")) {
                            Daten.setStringVar(context, "next_order_number", partnerUserDataJson.getString("next_order_number"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON ends up here with no message shown, so the user gets no feedback.
            e.printStackTrace();
        }
    }

    /**
     * Prüft per HEAD-Anfrage, ob eine entfernte Datei existiert.
     */
    public static boolean remoteFileExists(String url) {
        try {
            // Redirects are not followed, so a 301 or 302 also counts as missing. This static
            // setting affects every HttpURLConnection in the process. The request runs on the
            // calling thread.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a new bitmap sized to the rotated bounds, so 90 degrees turns a 400×300 source into
     * 300×400. The boolean argument turns on filtering for smoother edges.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Hashes the local date (yyyyMMdd), then Daten.HASH_SECRET, then the input, so the same input
     * gives a different hash each calendar day. SHA-256 and UTF-8 are guaranteed on Java
     * platforms, so the "" fallback is not expected in practice.
     */
    public static String calculateHash(String secret) {
        DateFormat safeformat = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        String today = safeformat.format(cal.getTime());
        String hash_raw = today + Daten.HASH_SECRET + secret;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            byte[] messageDigest = md.digest(hash_raw.getBytes("UTF-8"));
            // The signum of 1 reads the digest as a positive number, so digests whose first byte
            // is 0x80 or higher do not turn negative.
            BigInteger number = new BigInteger(1, messageDigest);
            // BigInteger drops leading zero bytes. Padding to 64 hex digits restores them, so a
            // digest starting with 0x00 still yields 64 characters.
            return String.format("%064x", number);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    static boolean isValidEmail(CharSequence target) {
        // null and empty input return false before the pattern is tried.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            // The whole sequence must match the pattern; a valid address with trailing text fails.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Expects a top-level JSON array of objects. It maps "label", "catid" and "count" to the
     * Outfit label, category id and quantity. Missing fields become "", -1 and -1.
     */
    public static ArrayList<Outfit> parseOutfitsJson(String jsonData) {
        ArrayList<Outfit> outfitItems = new ArrayList<>();
        try {
            JSONArray outfitsJsonArray = new JSONArray(jsonData);
            for (int j = 0; j < outfitsJsonArray.length(); j++) {
                JSONObject itemJson = outfitsJsonArray.getJSONObject(j);
                String label = Util.getJsonString(itemJson, "label");
                int catId = Util.getJsonInt(itemJson, "catid");
                int qty = Util.getJsonInt(itemJson, "count");
                // Objects are added in array order, so the list keeps the server's ordering.
                outfitItems.add(new Outfit(label, catId, qty));
            }
        } catch (JSONException e) {
            // Invalid JSON gives an empty list. An error partway through, such as a non-object
            // element, leaves the items already parsed in the list.
            e.printStackTrace();
        }
        return outfitItems;
    }
}
