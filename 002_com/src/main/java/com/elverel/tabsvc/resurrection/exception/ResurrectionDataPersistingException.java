/*
 * Checked exception wrapping any failure raised while writing resurrection data.
 */
package com.elverel.tabsvc.resurrection.exception;

public class ResurrectionDataPersistingException extends Exception {
    public ResurrectionDataPersistingException(final Throwable cause) {
        super(cause);
    }
}
