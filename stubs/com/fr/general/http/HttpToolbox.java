// Stand-in for the platform's HTTP helpers: plain HTTP with the JDK.
package com.fr.general.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the platform's HTTP helpers, handing on to the JDK's {@link HttpURLConnection}.
 */
public class HttpToolbox {

    private static final int TIMEOUT = 10000;

    /**
     * The body of a GET of the address with the parameters added to its query (URL-encoded).
     */
    public static String get(String url, java.util.Map<String, String> parameters) throws IOException {
        StringBuilder query = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (java.util.Map.Entry<String, String> entry : parameters.entrySet()) {
            query.append(separator).append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(java.net.URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            separator = '&';
        }
        return get(query.toString());
    }

    /**
     * The body of a GET of the address, read as UTF-8; an answer of 400 or above fails.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("GET");
        try {
            int status = connection.getResponseCode();
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
