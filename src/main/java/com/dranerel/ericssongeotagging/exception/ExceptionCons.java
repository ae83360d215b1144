/*
 * Holds a shared user-facing message for when the device has no connectivity.
 */
package com.dranerel.ericssongeotagging.exception;

public class ExceptionCons {
    public static final String NO_CONNECTIVITY = "Device is not connected to the Internet." +
            " Please check your connectivity";
}
