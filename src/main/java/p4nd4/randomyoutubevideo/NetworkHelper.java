package p4nd4.randomyoutubevideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Network helpers of the app: GET a URL, parse a JSON answer, check the connection.
 */
public class NetworkHelper {

    /**
     * GETs the URL and returns the body, "Status:403" on HTTP 403 and "" when the request fails.
     * The system property api.host (for example http://127.0.0.1:8089) replaces the scheme and
     * host of the URL when it is set.
     */
    public static String httpGet(String url) {
        // AppRun and Launch set api.host to an ApiServer, so every request in a test run goes
        // there.
        String host = System.getProperty("api.host");
        if (host != null) {
            url = host + url.replaceFirst("^[a-z]+://[^/]+", "");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode opens the connection. A 403 must be caught here, because
            // getInputStream throws for status codes of 400 and above and that would end in the
            // catch below.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                return "Status:403";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses the text, or gives an empty JSONObject when it is not JSON.
     */
    public static JSONObject parseJson(String text) {
        try {
            // "" and "Status:403" from httpGet both end up as an empty object, so callers see
            // missing keys instead of an exception.
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network. RandomVideoTest sets it to null to simulate being
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
