package net.rim.pushsdk.commons;

import net.rim.pushsdk.commons.http.HttpClient;

import org.springframework.web.context.ContextLoader;

/**
 * Finds the common beans in the Spring context of the running web application.
 */
public final class CommonsBeanLocator {

    private CommonsBeanLocator() {
    }

    /**
     * Gets the HTTP client.
     *
     * @return the httpClient bean
     */
    public static HttpClient getHttpClient() {
        return (HttpClient) ContextLoader.getCurrentWebApplicationContext().getBean("httpClient");
    }
}
