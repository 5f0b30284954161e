/*
 * Base for checked data server exceptions that are created through a fluent builder. Subclass
 * builders collect a description, message and cause, and their build() calls the protected
 * constructor. That constructor takes the text from Builder.getMessage() and passes it, with the
 * cause, to Exception. An explicit message wins; otherwise the text comes from the description
 * through the overridable buildMessage hook.
 */
package com.elverel.controller.dataserver.errorhandling;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataServerException extends Exception {

    private final static Logger LOGGER = LoggerFactory.getLogger(DataServerException.class);

    /**
     * The self-referencing type bound lets each with-method return the concrete subclass builder,
     * so chained calls keep that subclass's methods.
     */
    public static abstract class Builder<T extends Builder<T>> {

        protected String m_description;
        protected String m_message;
        protected Throwable m_cause;

        /**
         * Null or empty values are ignored, so an earlier non-empty description is kept.
         */
        public T withDescription(String description) {
            if (description != null && !description.isEmpty()) {
               m_description = description;
            }

            //noinspection unchecked
            return (T) this;
        }

        public T withMessage(String message) {
            if (message != null && !message.isEmpty()) {
                m_message = message;
            }

            //noinspection unchecked
            return (T) this;
        }

        public T withCause(Throwable cause) {
            if (cause != null) {
                m_cause = cause;
            }

            //noinspection unchecked
            return (T) this;
        }

        public String getMessage() {
            String message = m_message;

            // Without an explicit message, the message is built from the description.
            if (m_message == null || m_message.isEmpty()) {
                // Only logs a warning and carries on; with the default buildMessage the resulting
                // message is then null or empty.
                if (m_description == null || m_description.isEmpty()) {
                    LOGGER.warn(this.getClass().getName() + " has no message or description set");
                }
                message = buildMessage(m_description);
            }
            return message;
        }

        protected String buildMessage(String description) {
            return description;
        }

        public abstract DataServerException build();
    }

    protected DataServerException(Builder<?> builder) {
        super(builder.getMessage(), builder.m_cause);
    }
}
