/*
 * Pairs one OS version string with a count of subscribers; it is a plain mutable bean that is
 * filled and read only through its setters and getters.
 */
package net.rim.pushsdk.subscription.count;

/**
 * The number of subscribers with one OS version.
 */
public class OsVersionCount {

    private String osVersion;

    private int count;

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
