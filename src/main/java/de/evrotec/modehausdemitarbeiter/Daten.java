/*
 * Holds the backend's base URL and script paths, the secret mixed into Util.calculateHash, and an
 * in-memory screen width, and wraps the default SharedPreferences for login data and other int or
 * string values. Every setter uses apply(), so the new value is readable at once from the same
 * process while the disk write runs in the background. isLoggedIn only reports true after both
 * setUid and setPwHash have stored non-empty values. Util.parseLoginJson fills most of the other
 * keys from a login response.
 */
package de.evrotec.modehausdemitarbeiter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Daten {
    public static final String DOMAIN = "b2b-backend.shop.example";
    /**
     * FetchJSONTask prefixes this to each relative script name, so the script constants below must
     * not begin with a slash.
     */
    static final String APIURL = "https://b2b-backend.shop.example/";
    /**
     * Util.calculateHash places this between the current date and the caller's input before
     * hashing.
     */
    static final String HASH_SECRET = "HASH_SECRET_PLACEHOLDER";
    public static final String SCRIPT_LOGIN = "b2b-login/";
    public static final String getOutfitsScript = "get_outfits.ajax.php";
    public static final String editOutfitScript = "edit_outfit.php";
    public static final String editSliderScript = "edit_slider.php";
    public static final String uncheckResScript = "uncheck_res.php";
    public static final String getSlidersScript = "get_sliders.ajax.php";
    public static final String kassenCheckoutScript = "cash-checkout-webview";
    public static final String digiStoreScript = "check_ipod.html";
    private static final String TAG = "Daten";
    /**
     * Kept only in memory, so it reads 0 until setScreenWidth runs in the current process.
     */
    private static int screenWidth;

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        Daten.screenWidth = screenWidth;
    }

    /**
     * Missing keys read as "", so a fresh install, or one with only a uid or only a hash stored,
     * counts as logged out.
     */
    static boolean isLoggedIn(Context context) {
        String uid = getUid(context);
        String pwHash = getPwHash(context);
        return !(uid.isEmpty() || pwHash.isEmpty());
    }

    static String getUid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "");
    }

    static void setUid(String uid, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString("uid", uid).apply();
    }

    static String getPwHash(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pwhash", "");
    }

    static void setPwHash(String hash, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString("pwhash", hash).apply();
    }

    /**
     * Returns 0 for a null context, a null or empty key, or an unset key, so a stored 0 cannot be
     * told apart from "not set".
     */
    public static int getIntVar(Context context, String key) {
        if (context == null || key == null || key.isEmpty()) {
            return 0;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     * A key must keep one type: SharedPreferences.getInt throws ClassCastException if the key
     * holds a string.
     */
    public static void setIntVar(Context context, String key, int val) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(key, val).apply();
    }

    /**
     * An unset key reads as "".
     */
    public static String getStringVar(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setStringVar(Context context, String key, String val) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(key, val).apply();
    }
}
