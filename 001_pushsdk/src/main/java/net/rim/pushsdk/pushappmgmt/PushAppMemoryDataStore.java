package net.rim.pushsdk.pushappmgmt;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * In-memory repository of push applications.
 */
public class PushAppMemoryDataStore {

    private final ConcurrentMap<String, PushApplication> appStore = new ConcurrentHashMap<String, PushApplication>();

    /**
     * @return the push applications by id
     */
    public ConcurrentMap<String, PushApplication> getAppStore() {
        return appStore;
    }
}
