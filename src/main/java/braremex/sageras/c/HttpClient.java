package braremex.sageras.c;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Http client
 */
public class HttpClient {
    /**
     * Returns null on network error, non-200 status, empty body or parse failure; callers must
     * check.
     */
    public static <E> E getJson(String url, Class<E> clz) {
        String text = getText(url);
        if (TextUtils.isEmpty(text)) return null;
        try {
            return new Gson().fromJson(text, clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getText(String url) {
        Logger.info("network", "get: " + url);
        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            // 30 s connect plus 30 s read timeout, so a call can block for a minute or more; keep
            // it off the main thread.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            int code = urlConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as failure.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.info("network", "rspCode:" + code);
                return null;
            }
            InputStream stream = urlConnection.getInputStream();
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                for (; ; ) {
                    int bytes = stream.read(buffer);
                    // read returns -1 at end of stream; 0 also ends the loop.
                    if (bytes <= 0)
                        break;
                    baos.write(buffer, 0, bytes);
                }
                // Decodes with the platform default charset, which on Android is UTF-8.
                String ret = new String(baos.toByteArray());
                Logger.info("network", "ret: " + ret);
                return ret;
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception e) {
            Logger.info("network", "error: " + e.toString());
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    public static String buildQuery(Context context) {
        // Uses the default locale, so %d may produce non-ASCII digits in some locales; booleans
        // are sent as 1 or 0.
        return String.format(Locale.getDefault(),
                "?package_name=%s&package_version=%d&install_time=%d&fb=%d&gp=%d",
                context.getPackageName(),
                AppInfo.getVersionCode(context),
                AppInfo.getInstallTime(context),
                AppInfo.isFb(context) ? 1 : 0,
                AppInfo.isGp(context) ? 1 : 0);
    }
}
