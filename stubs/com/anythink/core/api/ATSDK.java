package com.anythink.core.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the ad SDK's entry point, which no registry serves. EU traffic is told by the
 * country of the context's locale; the consent page always answers non-personalised (1); the
 * GDPR level is kept in the app's SharedPreferences and is 2 (undecided) until set.
 */
public class ATSDK {
    protected static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
        "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
        "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void checkIsEuTraffic(Context context, NetTrafficeCallback callback) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        callback.onResultCallback(EU_COUNTRIES.contains(country));
    }

    public static int getGDPRDataLevel(Context context) {
        return prefs(context).getInt("gdpr_level", 2);
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
        prefs(context).edit().putInt("gdpr_level", level).commit();
    }

    public static void showGdprAuth(Context context, ATGDPRAuthCallback callback) {
        callback.onAuthResult(1);
    }

    /**
     * Only logs the app id here and ignores the key, whereas the real SDK uses both to start
     * itself.
     */
    public static void init(Context context, String appId, String appKey) {
        Log.i("ATSDK", "init " + appId);
    }

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("anythink", Context.MODE_PRIVATE);
    }
}
