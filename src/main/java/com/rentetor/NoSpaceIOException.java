/*
 * Specialised I/O failure for a full device, picked by SuperIOException.newIOException.
 */
package com.rentetor;

public class NoSpaceIOException extends SuperIOException {
    static String MSG = "No space left on device";

    public NoSpaceIOException(Throwable t) {
        super(t);
    }

}
