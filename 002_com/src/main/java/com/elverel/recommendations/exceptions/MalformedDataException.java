package com.elverel.recommendations.exceptions;

/**
 * Exception class used when the tableau data is malformed
 *
 */
@SuppressWarnings("serial")
public class MalformedDataException extends Exception {

    /**
     * The reason becomes the exception message returned by getMessage.
     */
    public MalformedDataException(String reason) {
        super(reason);
    }

}
