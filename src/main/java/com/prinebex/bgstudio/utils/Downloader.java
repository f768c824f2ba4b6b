/*
 * Sends one GET and rejects any status but 200 with an IOException that names the code and URL.
 * Otherwise it returns the whole body as UTF-8 text.
 */
package com.prinebex.bgstudio.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of a text file (data.json from the content server).
 */
public class Downloader {

    public static String readTextFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            // Reading the response code sends the request; no body is read from a failed response.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded only after it is fully buffered, so a multi-byte character split
            // across two reads stays intact.
            return out.toString("UTF-8");
        } finally {
            // Also runs on the error paths.
            connection.disconnect();
        }
    }
}
