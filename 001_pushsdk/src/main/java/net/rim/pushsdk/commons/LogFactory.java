package net.rim.pushsdk.commons;

import org.apache.log4j.Logger;

/**
 * Hands out the log4j loggers used throughout the SDK.
 */
public final class LogFactory {

    private LogFactory() {
    }

    /**
     * Gets the logger named after the given class.
     *
     * @param clazz the class that logs
     * @return the log4j logger for that class
     */
    public static Logger getLogger(Class<?> clazz) {
        return Logger.getLogger(clazz);
    }
}
