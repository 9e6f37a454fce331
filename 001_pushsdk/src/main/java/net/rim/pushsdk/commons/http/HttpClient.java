package net.rim.pushsdk.commons.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Sends HTTP requests for the SDK.
 */
public interface HttpClient {

    /**
     * POSTs data to a URL and returns the body of the answer.
     *
     * @param url the URL to post to
     * @param data the request body
     * @param contentType the content type of the body
     * @param username the user for basic authentication, or null for none
     * @param password the password for basic authentication
     * @param headers further request headers, or null
     * @return the response body
     * @throws IOException if the URL cannot be reached or answers with an error status
     */
    public String transmitPOST(String url, ByteArrayOutputStream data, String contentType, String username,
            String password, Map<String, String> headers) throws IOException;
}
