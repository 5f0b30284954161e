package com.vallalor.loom.doc.exceptions;

/**
 * The flow of a flow document is not a valid flow.
 */
public class InvalidLoomDocException extends MaestroDocumentException {

    private static final long serialVersionUID = 1L;

    public InvalidLoomDocException(String message) {
        super(message);
    }

    public InvalidLoomDocException(String message, Throwable cause) {
        super(message, cause);
    }
}
