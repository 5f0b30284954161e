package com.vallalor.loom.doc.exceptions;

/**
 * A flow document names a file outside the folder it may use.
 */
public class InvalidRelativePathException extends MaestroDocumentException {

    private static final long serialVersionUID = 1L;

    public InvalidRelativePathException(String message) {
        super(message);
    }

    public InvalidRelativePathException(String message, Throwable cause) {
        super(message, cause);
    }
}
