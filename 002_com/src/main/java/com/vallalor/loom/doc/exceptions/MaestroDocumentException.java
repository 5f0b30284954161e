package com.vallalor.loom.doc.exceptions;

/**
 * A flow document could not be read or written.
 */
public class MaestroDocumentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MaestroDocumentException(String message) {
        super(message);
    }

    public MaestroDocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
