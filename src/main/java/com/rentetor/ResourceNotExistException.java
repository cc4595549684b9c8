/*
 * Failure carrying only a message, used when a looked-up resource does not exist.
 */
package com.rentetor;

public class ResourceNotExistException extends SuperException {

    public ResourceNotExistException(String message) {
        super(message);
    }
}
