/*
 * Sends a plain GET and returns the body text, unlike Webservice.readUrl, which posts a form.
 */
package com.app.aza.activity;

import com.app.aza.Webservice;

import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

    // GETs url and returns the body, or null when the request fails.
    public String getJSONFromUrl(String url, boolean unused) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A non-200 status or any exception gives null. Webservice.read decodes the body as
            // UTF-8 and closes the stream.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            return Webservice.read(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
