package net.rim.pushsdk.acknowledgement;

import net.rim.pushsdk.pap.PapService;

import org.springframework.web.context.ContextLoader;

/**
 * Finds the acknowledgement beans in the Spring context of the running web application.
 */
public final class AcknowledgementBeanLocator {

    private AcknowledgementBeanLocator() {
    }

    /**
     * Gets the PAP service that handles result notifications.
     *
     * @return the acknowledgementPapService bean
     */
    public static PapService getAcknowledgementPapService() {
        return (PapService) ContextLoader.getCurrentWebApplicationContext().getBean("acknowledgementPapService");
    }
}
