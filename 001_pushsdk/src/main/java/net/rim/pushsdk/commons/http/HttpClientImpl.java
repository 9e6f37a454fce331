/*
 * Sends one POST over HttpURLConnection and returns the response body decoded as UTF-8. It sets
 * the content type, optional basic authentication and any extra headers, then writes the whole
 * buffer. A status of 400 or above becomes an IOException instead of a body. The connection is
 * disconnected on every path, including failures.
 */
package net.rim.pushsdk.commons.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Map;

import net.rim.pushsdk.commons.LogFactory;

import org.apache.log4j.Logger;

/**
 * Implementation of {@code HttpClient} over {@code java.net.HttpURLConnection}.
 */
public class HttpClientImpl implements HttpClient {

    private static final Logger log = LogFactory.getLogger(HttpClientImpl.class);

    @Override
    public String transmitPOST(String url, ByteArrayOutputStream data, String contentType, String username,
            String password, Map<String, String> headers) throws IOException {
        if (log.isDebugEnabled()) {
            log.debug("POST to " + url + ", contentType=" + contentType);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Credentials are sent only when username is non-null: "user:pw" is encoded as UTF-8,
            // then Base64, so "u:p" becomes "Basic dTpw".
            if (username != null) {
                String credentials = username + ":" + password;
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
            }
            // These headers are set after Content-Type and Authorization, so an entry with the
            // same name replaces those values.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            data.writeTo(out);
            out.close();

            int status = connection.getResponseCode();
            // This check comes before getInputStream, so 2xx and 3xx answers are read as a body.
            if (status >= 400) {
                throw new IOException("HTTP status " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read;
            // The loop ends when read returns -1 at end of stream.
            while ((read = in.read(buf)) > 0) {
                body.write(buf, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
