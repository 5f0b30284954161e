package com.elverel.domain.exception;

/**
 * A chunk of a file upload could not be stored. The message is the key of the localized text that
 * tells the client what went wrong (e.g. "errors.upload.integrity_check").
 */
public class FileUploadException extends RuntimeException {
    public FileUploadException(String messageKey) {
        super(messageKey);
    }

    public FileUploadException(String messageKey, Throwable cause) {
        super(messageKey, cause);
    }
}
