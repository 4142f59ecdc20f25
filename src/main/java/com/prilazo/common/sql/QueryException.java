/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.prilazo.common.sql;

public class QueryException extends Exception {
    public QueryException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
