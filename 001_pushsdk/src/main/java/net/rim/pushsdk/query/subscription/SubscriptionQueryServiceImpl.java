package net.rim.pushsdk.query.subscription;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Set;

import net.rim.pushsdk.commons.http.HttpClient;
import net.rim.pushsdk.subscription.PPGCommunicationFailureException;

/**
 * Implementation of {@code SubscriptionQueryService} over an {@code HttpClient}. The addresses are
 * posted as a form, authenticated as the push application, and the PPG answers with a form of
 * address=status pairs.
 */
public class SubscriptionQueryServiceImpl implements SubscriptionQueryService {

    private HttpClient httpClient;

    private String ppgQueryUrl;

    /**
     * Injects the HTTP client used to reach the PPG.
     *
     * @param httpClient the HTTP client
     */
    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Sets the PPG URL that status queries are posted to.
     *
     * @param ppgQueryUrl the URL
     */
    public void setPpgQueryUrl(String ppgQueryUrl) {
        this.ppgQueryUrl = ppgQueryUrl;
    }

    @Override
    public SubscriptionQueryResponse querySubscriptionStatus(String pushAppId, String pushAppPassword,
            Set<String> addresses) throws PPGCommunicationFailureException {
        try {
            StringBuilder form = new StringBuilder();
            for (String address : addresses) {
                form.append(form.length() == 0 ? "" : "&").append("address=")
                        .append(URLEncoder.encode(address, "UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(form.toString().getBytes("UTF-8"));
            String answer = httpClient.transmitPOST(ppgQueryUrl, body, "application/x-www-form-urlencoded",
                    pushAppId, pushAppPassword, null);

            SubscriptionQueryResponse response = new SubscriptionQueryResponse();
            for (String pair : answer.trim().split("&")) {
                if (pair.length() > 0) {
                    String[] nameValue = pair.split("=", 2);
                    response.getResults().add(new SubscriptionQueryResult(URLDecoder.decode(nameValue[0], "UTF-8"),
                            SubQueryResultStatus.valueOf(URLDecoder.decode(nameValue[1], "UTF-8"))));
                }
            }
            return response;
        } catch (IOException e) {
            throw new PPGCommunicationFailureException("Could not query the PPG at " + ppgQueryUrl, e);
        }
    }
}
