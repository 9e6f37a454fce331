/*
 * Mutable holder of one push: its id, owning push application, PAP status code and created and
 * modified dates. The setters do no checks, so any field may stay null.
 */
package net.rim.pushsdk.push.request;

import java.util.Date;

import net.rim.pushsdk.pap.StatusCode;

/**
 * A push sent for a push application.
 */
public class PushRequest {

    private String id;

    private String pushApplicationId;

    /**
     * Holds one of the PAP codes, such as OK (1000) or ACCEPTED (1001).
     */
    private StatusCode statusCode;

    private Date createdDate;

    private Date modifiedDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPushApplicationId() {
        return pushApplicationId;
    }

    public void setPushApplicationId(String pushApplicationId) {
        this.pushApplicationId = pushApplicationId;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public String toString() {
        // A null field prints as "null", and dates use Date.toString.
        return "PushRequest(id=" + id + ", pushApplicationId=" + pushApplicationId + ", statusCode=" + statusCode
                + ", createdDate=" + createdDate + ", modifiedDate=" + modifiedDate + ")";
    }
}
