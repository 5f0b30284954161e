/*
 * An unchecked exception made only through its Builder, which takes a code and a cause and may add
 * a service environment. The message is the code's name alone, or the name followed by " for " and
 * the environment's identity when one was given.
 */
package com.elverel.tabadmin.security;

import com.elverel.service.ServiceEnvironment;

/**
 * Rights or file permissions could not be given.
 */
public class PermissionsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public enum Code {
        APPLY_FILE_PERMISSIONS_ERROR
    }

    private final Code m_code;
    private final ServiceEnvironment m_serviceEnvironment;

    private PermissionsException(Code code, Throwable cause, ServiceEnvironment serviceEnvironment) {
        super(serviceEnvironment == null ? code.name() : code.name() + " for " + serviceEnvironment.getIdentity(), cause);
        m_code = code;
        m_serviceEnvironment = serviceEnvironment;
    }

    public static Builder builder(Code code, Throwable cause) {
        return new Builder(code, cause);
    }

    public Code getCode() {
        return m_code;
    }

    public ServiceEnvironment getServiceEnvironment() {
        return m_serviceEnvironment;
    }

    public static final class Builder {
        private final Code m_code;
        private final Throwable m_cause;
        /**
         * Stays null unless withServiceEnvironment is called, and the message then names no
         * service.
         */
        private ServiceEnvironment m_serviceEnvironment;

        private Builder(Code code, Throwable cause) {
            m_code = code;
            m_cause = cause;
        }

        /**
         * Returns the same builder for chaining; a later call replaces an earlier environment.
         */
        public Builder withServiceEnvironment(ServiceEnvironment serviceEnvironment) {
            m_serviceEnvironment = serviceEnvironment;
            return this;
        }

        public PermissionsException build() {
            return new PermissionsException(m_code, m_cause, m_serviceEnvironment);
        }
    }
}
