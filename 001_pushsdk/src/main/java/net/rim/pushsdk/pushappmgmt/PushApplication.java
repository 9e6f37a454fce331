package net.rim.pushsdk.pushappmgmt;

/**
 * An application that pushes through the SDK.
 */
public class PushApplication {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
