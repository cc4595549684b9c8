/*
 * I/O failure type whose factory wraps a cause, turning a "No space left on device" message into
 * the more specific NoSpaceIOException.
 */
package com.rentetor;

public class SuperIOException extends SuperException {

    public SuperIOException(String message) {
        super(message);
    }

    public SuperIOException(Throwable t) {
        super(t);
    }

    public static SuperIOException newIOException(Throwable t) {
        // Matching ignores case, and a cause whose message is null yields the general type.
        return NoSpaceIOException.MSG.equalsIgnoreCase(t.getMessage()) ? new NoSpaceIOException(t)
                : new SuperIOException(t);
    }

}
