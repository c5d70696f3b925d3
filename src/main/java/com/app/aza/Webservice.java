/*
 * Blocking HTTP helpers shared by the screens. readUrl posts a form and returns the body text, and
 * read drains a stream as UTF-8. Both block, so the callers shown run them in an AsyncTask or a
 * Thread.
 */
package com.app.aza;

import com.app.aza.app.G;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class Webservice {

    // POSTs params form-encoded in UTF-8 to url, or to G.host + url when url is an action name;
    // returns the body, or null when the request fails.
    public static String readUrl(String url, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair p : params) {
                    // '&' goes only between pairs: two pairs give "a=1&b=2", and null or empty
                    // params post an empty body.
                    if (form.length() > 0)
                        form.append('&');
                    // A null value is sent as an empty one, "k=".
                    form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            }
            // Any url starting with "http" is used as is. Otherwise it is appended to G.host, so
            // "history" becomes G.host + "history".
            HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : G.host + url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The stream is closed by try-with-resources before the response code is read, which
            // completes the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any status other than 200, including other 2xx codes, returns null just like a
            // network failure, so callers can't tell the two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            return read(connection.getInputStream());
        } catch (Exception e) {
            // Timeouts (15 s to connect, 15 s per read), malformed URLs and I/O errors all end
            // here as null.
            e.printStackTrace();
            return null;
        }
    }

    public static String read(InputStream in) throws java.io.IOException {
        // The passed stream is always closed, even when reading throws.
        try (InputStream input = in) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Loops until read returns -1 at end of stream.
            for (int n; (n = input.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            // All bytes are collected before decoding, so a multibyte character split across two
            // reads still decodes whole.
            return body.toString("UTF-8");
        }
    }
}
