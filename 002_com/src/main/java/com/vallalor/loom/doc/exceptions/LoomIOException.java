package com.vallalor.loom.doc.exceptions;

/**
 * Reading or writing the file of a flow document failed.
 */
public class LoomIOException extends MaestroDocumentException {

    private static final long serialVersionUID = 1L;

    /** What went wrong, for logs. */
    public final String errorMessage;

    public LoomIOException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorMessage = errorMessage;
    }
}
