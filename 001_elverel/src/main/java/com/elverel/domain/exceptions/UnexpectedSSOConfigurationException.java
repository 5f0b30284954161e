package com.elverel.domain.exceptions;

/**
 * Indicates an unexpected single sign-on configuration.
 */
public class UnexpectedSSOConfigurationException extends DomainException {
    /**
     * Constructs a new {@link UnexpectedSSOConfigurationException} with the specified {@link IErrorCode}
     * and a null message.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     */
    public UnexpectedSSOConfigurationException(IErrorCode errorCode) {
        // The message is the code suffix alone, e.g. " (errorCode=42)".
        super(errorCode);
    }
}
