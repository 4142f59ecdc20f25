/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.prilazo.common.sql;

public class UpdateException extends Exception {
    public UpdateException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
