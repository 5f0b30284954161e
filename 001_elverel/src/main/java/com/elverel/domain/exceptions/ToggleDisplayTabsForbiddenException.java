package com.elverel.domain.exceptions;

/**
 * The calling user may not show or hide the tabs of a workbook.
 */
public class ToggleDisplayTabsForbiddenException extends PermissionDeniedException {
    public ToggleDisplayTabsForbiddenException(IErrorCode error, String message) {
        super(error, message);
    }

    public ToggleDisplayTabsForbiddenException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
