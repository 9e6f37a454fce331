/*
 * Pairs one device model string with a count of subscribers; it is a plain mutable bean that is
 * filled and read only through its setters and getters.
 */
package net.rim.pushsdk.subscription.count;

/**
 * The number of subscribers with one device model.
 */
public class DeviceModelCount {

    private String model;

    private int count;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
