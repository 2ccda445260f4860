// Stand-in for the platform's HTTP client: one request to an address, with the JDK.
package com.fr.general.http;

import com.fr.log.FineLoggerFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the platform's HTTP client of one address: a GET by default, its body as text
 * (null when the server cannot be reached or answers with an error).
 */
public class HttpClient {

    private static final int TIMEOUT = 10000;

    private final String url;

    public HttpClient(String url) {
        this.url = url;
    }

    /**
     * Asks with GET (the default).
     */
    public void asGet() {
    }

    /**
     * The body of the answer as UTF-8 text; null when there is none.
     */
    public String getResponseText() {
        try {
            return HttpToolbox.get(url);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("no answer from " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Whether the server of the address answers at all.
     */
    public boolean isServerAlive() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                return connection.getResponseCode() > 0;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
