/*
 * Fetches a URL with HTTP GET on a new background thread and hands the body, or the failure, to a
 * listener on the given activity's UI thread. sendRequest returns at once, and the listener later
 * gets onFinish or onError through runOnUiThread, so it may touch views. The finally block
 * releases the connection however the request ends.
 */
package cn.sh;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManage {

    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(Exception e);
    }

    //在新线程中发送GET请求，结果回到UI线程
    public static void sendRequest(final String address, final Activity activity, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    // Connecting and reading each have their own 8000 ms limit. A stall in either
                    // one throws SocketTimeoutException, an IOException, which the catch below
                    // turns into onError.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    int code = connection.getResponseCode();
                    // Only 2xx codes count as success. For example, a 404 throws here with the
                    // message "HTTP 404 for <address>", and its error body is never read.
                    if (code < 200 || code > 299) {
                        throw new IOException("HTTP " + code + " for " + address);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads in 4096-byte chunks until read returns -1 at end of stream. n is the
                    // number of bytes actually filled, so only those are copied.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    final String response = out.toString("UTF-8");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response);
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    // connection is still null when new URL or openConnection threw, so there is
                    // nothing to disconnect.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
