package com.rentetor;

/**
 * The cause's toString() becomes the message, as Exception(Throwable) does.
 */
public class SuperException extends Exception {

    public SuperException(String message) {
        super(message);
    }

    public SuperException(Throwable t) {
        super(t);
    }
}
