package net.rim.pushsdk.push.request;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * In-memory repository of push requests, their details and their push counts.
 */
public class PushMemoryDataStore {

    private final ConcurrentMap<String, PushRequest> requestStore = new ConcurrentHashMap<String, PushRequest>();

    private final ConcurrentMap<PushRequestDetailPrimaryKey, PushRequestDetail> requestDetailStore
            = new ConcurrentHashMap<PushRequestDetailPrimaryKey, PushRequestDetail>();

    private final ConcurrentMap<String, Integer> countStore = new ConcurrentHashMap<String, Integer>();

    /**
     * @return the push requests by push id
     */
    public ConcurrentMap<String, PushRequest> getRequestStore() {
        return requestStore;
    }

    /**
     * @return the push request details by push id and address
     */
    public ConcurrentMap<PushRequestDetailPrimaryKey, PushRequestDetail> getRequestDetailStore() {
        return requestDetailStore;
    }

    /**
     * Gets the push counts by push id. Writers synchronize on this map.
     *
     * @return the push counts
     */
    public ConcurrentMap<String, Integer> getCountStore() {
        return countStore;
    }

    /**
     * Key of a push request detail: the push id and the address.
     */
    public static class PushRequestDetailPrimaryKey {

        private final String id;

        private final String address;

        /**
         * @param id the push id
         * @param address the address
         */
        public PushRequestDetailPrimaryKey(String id, String address) {
            this.id = id;
            this.address = address;
        }

        /**
         * @return the push id
         */
        public String getId() {
            return id;
        }

        @Override
        public int hashCode() {
            return 31 * (id == null ? 0 : id.hashCode()) + (address == null ? 0 : address.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PushRequestDetailPrimaryKey)) {
                return false;
            }
            PushRequestDetailPrimaryKey other = (PushRequestDetailPrimaryKey) obj;
            return (id == null ? other.id == null : id.equals(other.id))
                    && (address == null ? other.address == null : address.equals(other.address));
        }
    }
}
