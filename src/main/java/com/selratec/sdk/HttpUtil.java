/*
 * Fetches a URL's text on a new background thread and passes it to a ResultCallback. readStream
 * joins the response lines. fetchAsync always calls the callback and hands it an empty string when
 * connecting fails.
 */
package com.selratec.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUtil {

    /**
     * Line terminators are dropped, so a body with lines a and b becomes ab. On an IOException,
     * the lines read so far are returned.
     */
    static String readStream(InputStream is) {
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();

        try {
            br = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    public static void fetchAsync(final String resource, final ResultCallback callback) {
        Thread thread = new Thread(() -> {

            // Stays empty if building the URL, connecting or opening the stream throws.
            String result = "";
            HttpURLConnection http = null;

            try {

                URL url = new URL(resource);
                http = (HttpURLConnection) url.openConnection();
                // Allows five seconds between reads and ten seconds to connect.
                http.setReadTimeout(5000);
                http.setConnectTimeout(10000);

                result = HttpUtil.readStream(http.getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Runs in finally, so the callback fires on this worker thread and not on the UI
                // thread, and before the disconnect.
                if (callback != null) {
                    callback.accept(result);
                }

                if (http != null) {
                    http.disconnect();
                }
            }
        });

        thread.start();
    }
}
