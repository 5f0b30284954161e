/*
 * Checked exception wrapping any failure raised while reading resurrection data.
 */
package com.elverel.tabsvc.resurrection.exception;

public class ResurrectionDataRetrievalException extends Exception {
    public ResurrectionDataRetrievalException(final Throwable cause) {
        super(cause);
    }
}
