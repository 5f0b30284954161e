/*
 * Checked exception that carries its message plus two values a handler can read back: the
 * capability that was refused and the kind of authorizable that refused it.
 */
package com.elverel.domain.authorization.exceptions;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;

/**
 * A capability that a kind of authorizable does not support was asked for.
 */
public class InvalidCapabilityException extends Exception {
    private Cap m_capability;
    private AuthorizableType m_authorizableType;

    /**
     * Leaves both fields null, so getCapability and getAuthorizableType return null for exceptions
     * built this way.
     */
    public InvalidCapabilityException(String message) {
        super(message);
    }

    public InvalidCapabilityException(String message, Cap capability, AuthorizableType authorizableType) {
        super(message);
        m_capability = capability;
        m_authorizableType = authorizableType;
    }

    public Cap getCapability() {
        return m_capability;
    }

    public AuthorizableType getAuthorizableType() {
        return m_authorizableType;
    }
}
