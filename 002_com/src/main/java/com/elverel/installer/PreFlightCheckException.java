package com.elverel.installer;

import java.util.Optional;

/**
 * Intended to be thrown to error out during pre flight checks.
 */
public class PreFlightCheckException extends InstallerException {
    public PreFlightCheckException(String message) {
        super(message);
    }

    public PreFlightCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    public PreFlightCheckException(String message, InstallerExitCode exitCode, Throwable cause) {
        super(message, exitCode, cause);
    }

    /**
     * Empty until setMessageKey is called, since the constructors never set it.
     */
    private Optional<String> m_messageKey = Optional.empty();
    private Object[] m_messageArgs = new Object[0];

    /**
     * Sets the message key used to look up the message text.
     */
    @Override
    public PreFlightCheckException setMessageKey(String messageKey) {
        // Passing null clears the key back to empty.
        m_messageKey = Optional.ofNullable(messageKey);
        return this;
    }

    @Override
    public Optional<String> getMessageKey() {
        return m_messageKey;
    }

    /*
     * Sets the arguments used to format the getLocalizedMessage message.
     * This can be used in conjunction with setMessageKey or with a message passed
     * into the exception constructor.
     * If passed null, keeps the current arguments.
     */
    @Override
    public PreFlightCheckException setMessageArgs(Object ... args) {
        if (args != null) {
            // The array is stored as given, not copied.
            m_messageArgs = args;
        }
        return this;
    }

    @Override
    public Object[] getMessageArgs() {
        // Returns the stored array itself, so changes by a caller show up here.
        return m_messageArgs;
    }
}
