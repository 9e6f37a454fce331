package net.rim.pushsdk.commons;

import java.util.List;

/**
 * Argument checks shared by the SDK.
 */
public final class Validator {

    private Validator() {
    }

    /**
     * Checks that a list holds no more than the given number of elements.
     *
     * @param list the list to check
     * @param max the largest size allowed
     * @param message the message of the exception thrown past the maximum
     * @throws IllegalArgumentException if the list is larger than max
     */
    public static void assertSizeLessThanEqual(List<?> list, int max, String message) {
        if (list.size() > max) {
            throw new IllegalArgumentException(message + ": size=" + list.size() + ", max=" + max);
        }
    }
}
