package net.rim.pushsdk.pap.control;

/**
 * The control part of a PAP push message: the push id, the addresses and where the result
 * notifications go.
 */
public class PushMessageControl {

    private String pushId;

    private AddressList addresses;

    private String ppgNotifyRequestedTo;

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public AddressList getAddresses() {
        return addresses;
    }

    public void setAddresses(AddressList addresses) {
        this.addresses = addresses;
    }

    public String getPpgNotifyRequestedTo() {
        return ppgNotifyRequestedTo;
    }

    public void setPpgNotifyRequestedTo(String ppgNotifyRequestedTo) {
        this.ppgNotifyRequestedTo = ppgNotifyRequestedTo;
    }
}
