/*
 * An unchecked exception for an export that cannot be found.
 */
package com.elverel.domain.vizexport.exceptions;

public class MissingExportException extends RuntimeException {
    /**
     * The export type string becomes the exception message.
     */
    public MissingExportException(String exportType) {
        super(exportType);
    }

    public MissingExportException(String exportType, Throwable e) {
        super(exportType, e);
    }
}
