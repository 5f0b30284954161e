package com.vallalor.loom.doc.exceptions;

/**
 * The file of a flow document is damaged (not a readable archive).
 */
public class CorruptLoomFileException extends MaestroDocumentException {

    private static final long serialVersionUID = 1L;

    public CorruptLoomFileException(String message) {
        super(message);
    }

    public CorruptLoomFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
