package cc.velleza.zhongxing.s520watch.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Google Maps web services used where the Google map is shown.
 */
public class GoogleApiUtils {
    private static final String TAG = "GoogleApiUtils";
    /** Google's Geocoding API, reverse lookup (latlng) form. */
    private static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&language=%s&region=%s&sensor=false";

    /**
     * Looks up the address of a point, in the given language and region, with Google's Geocoding
     * API. It blocks until the answer comes, so it must run off the main thread. Returns the first
     * result's formatted address, or null when there is none or the request fails.
     */
    public static String doReverseGeocoding(double lat, double lng, String language, String region) {
        HttpURLConnection connection = null;
        try {
            String url = String.format(Locale.US, GEOCODE_URL, String.valueOf(lat), String.valueOf(lng),
                    URLEncoder.encode(language == null ? "" : language, "UTF-8"),
                    URLEncoder.encode(region == null ? "" : region, "UTF-8"));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONArray results = json.optJSONArray("results");
            if (!"OK".equals(json.optString("status")) || results == null || results.length() == 0) {
                return null;
            }
            return results.getJSONObject(0).optString("formatted_address", null);
        } catch (Exception e) {
            Log.w(TAG, "reverse geocoding failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
