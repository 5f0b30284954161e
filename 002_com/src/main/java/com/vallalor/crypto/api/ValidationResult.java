package com.vallalor.crypto.api;

/** The outcome of validating a crypto configuration, with what is wrong when it is not valid. */
public class ValidationResult {

    public enum Type {
        /** The keys exist and fit together. */
        VALID,
        /** No crypto configuration at all: one can be bootstrapped. */
        UNINITIALIZED,
        /** A configuration that cannot be used. */
        INVALID
    }

    private final Type m_type;
    private final String m_message;

    public ValidationResult(Type type, String message) {
        m_type = type;
        m_message = message;
    }

    public Type getType() {
        return m_type;
    }

    public String getMessage() {
        return m_message;
    }

    @Override
    public String toString() {
        return m_type + (m_message == null ? "" : ": " + m_message);
    }
}
