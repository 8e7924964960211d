/*
 * Sends one HTTP request per connect call and turns the outcome into exactly one listener
 * callback. Both the success path and every caught exception end by posting a single Runnable to
 * the main looper. Callers can therefore call connect from a worker thread and touch views inside
 * their callbacks.
 */
package torlerix.app.mystyle.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the backend on the calling (background) thread and hands the answer to the listener on the
 * main thread: a GET when params is null, else a form POST of params.
 */
public class ApiConnection {

    public void connect(final OnApiResponseListener listener, HashMap<String, String> params, String url) {
        Runnable result;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Pairs are joined with '&' in HashMap iteration order. For example,
                    // orderid=102 and feedback "Please shorten the hem" become
                    // orderid=102&feedback=Please+shorten+the+hem.
                    if (form.length() > 0) form.append('&');
                    // A null key or value makes encode throw, which also ends in onFailed.
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200 fails before the body is read. A 404, for example, gives
            // the message "HTTP 404".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body must be a single JSON object. An array or plain text throws here and ends
            // in onFailed.
            final JSONObject jsonObject = new JSONObject(body.toString("UTF-8"));
            result = new Runnable() {
                public void run() {
                    listener.onSuccess(jsonObject);
                }
            };
        } catch (final Exception e) {
            result = new Runnable() {
                public void run() {
                    // valueOf turns a null exception message into "null", so onFailed never
                    // receives null.
                    listener.onFailed(String.valueOf(e.getMessage()));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(result);
    }
}
