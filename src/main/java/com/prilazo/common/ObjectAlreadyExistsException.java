/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.prilazo.common;

public class ObjectAlreadyExistsException extends Exception {
    public ObjectAlreadyExistsException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
