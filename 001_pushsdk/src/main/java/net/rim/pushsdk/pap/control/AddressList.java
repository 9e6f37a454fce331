package net.rim.pushsdk.pap.control;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses a push is sent to, in the order they were added.
 */
public class AddressList {

    private final List<String> addresses = new ArrayList<String>();

    /**
     * Adds an address.
     *
     * @param address the address to add
     */
    public void add(String address) {
        addresses.add(address);
    }

    /**
     * Gets the addresses as a list.
     *
     * @return a copy of the addresses
     */
    public List<String> toList() {
        return new ArrayList<String>(addresses);
    }
}
