package net.rim.pushsdk.push.request;

import net.rim.pushsdk.pap.StatusCode;

/**
 * The part of a push request sent to one address, or the result reported for it.
 */
public class PushRequestDetail {

    private String id;

    private String address;

    private StatusCode statusCode;

    /**
     * @return the push id
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "PushRequestDetail(id=" + id + ", address=" + address + ", statusCode=" + statusCode + ")";
    }
}
