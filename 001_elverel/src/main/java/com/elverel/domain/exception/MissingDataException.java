package com.elverel.domain.exception;

/**
 * Checked, unlike the unchecked exceptions beside it, so callers must declare or catch it.
 */
public class MissingDataException extends Exception {
    public MissingDataException(String string) {
        super(string);
    }

    public MissingDataException(Throwable th) {
        super(th);
    }
}
