package net.rim.pushsdk.pap;

/**
 * PAP status codes with their numbers.
 */
public enum StatusCode {

    /** The request succeeded. */
    OK(1000),

    /** The request has been accepted for processing. */
    ACCEPTED(1001);

    private final int code;

    private StatusCode(int code) {
        this.code = code;
    }

    /**
     * Gets the number of this status code.
     *
     * @return the PAP code number
     */
    public int getCode() {
        return code;
    }

    /**
     * Finds the status code with the given number.
     *
     * @param code the PAP code number
     * @return the matching status code
     * @throws IllegalArgumentException if no status code has this number
     */
    public static StatusCode fromCode(int code) {
        for (StatusCode statusCode : values()) {
            if (statusCode.code == code) {
                return statusCode;
            }
        }
        throw new IllegalArgumentException("Unknown PAP status code: " + code);
    }
}
