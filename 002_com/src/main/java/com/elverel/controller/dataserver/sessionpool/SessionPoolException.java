package com.elverel.controller.dataserver.sessionpool;

import com.elverel.controller.dataserver.IDatasourceIdentifier;
import com.elverel.controller.dataserver.errorhandling.DataServerException;

import java.util.Optional;

/**
 * Exception derived class that identifies an exception that occurred during a session pool operation.
 * See {@link DataServerException} for more information.
 * The builder is mutable, but no operation should be performed on the exception until the
 * {@link Builder#build()} call is executed
 * Use the {@link SessionPoolException#getBuilder()} method to create a builder object.
 * Example:
 * <pre>
 *     SessionPoolException built = SessionPoolException.getBuilder()
 *                                                      .withMessage("Opoo")
 *                                                      .withCause(someException)
 *                                                      .build();
 * </pre>
 * @see SessionPoolException.Builder
 */
public class SessionPoolException extends DataServerException {

    /**
     * Builder class to create a SessionPoolException. Any SessionPoolException derived class builder would
     * derive from here in order to also specify the members in their builder
     */
    public static class Builder<T extends SessionPoolException.Builder<T>> extends DataServerException.Builder<T> {

        /**
         * Stays null unless withDatasourceId is called, and the message then reads "with id null".
         */
        protected IDatasourceIdentifier m_datasourceId;

        public Builder() {
            // This is only a default; any later withDescription call replaces it.
            withDescription("Session Pool had an error");
        }

        /**
         * Sets the datasource id associated with this exception
         * @param datasourceId id for the datasource that caused the exception
         * @return the same builder that set the datasource id
         */
        public T withDatasourceId(IDatasourceIdentifier datasourceId) {
            m_datasourceId = datasourceId;
            // The unchecked cast is sound because T is the concrete builder type, so chained calls
            // keep subclass methods.
            return (T)this;
        }

        /**
         * These overrides only narrow the return type to T so chaining keeps working.
         */
        @Override
        public T withDescription(String description) {
            return super.withDescription(description);
        }

        @Override
        public T withMessage(String message) {
            return super.withMessage(message);
        }

        @Override
        public T withCause(Throwable cause) {
            return super.withCause(cause);
        }

        @Override
        protected String buildMessage(String description) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(description);
            messageBuilder.append(" while operating on datasource with id ");
            messageBuilder.append(m_datasourceId);

            return messageBuilder.toString();
        }

        @Override
        public SessionPoolException build() {
            return new SessionPoolException(this);
        }
    }

    /**
     * A raw builder's methods return the erasure of T, which is SessionPoolException.Builder.
     */
    public static SessionPoolException.Builder getBuilder() {
        return new SessionPoolException.Builder();
    }

    protected final IDatasourceIdentifier m_datasourceId;

    /**
     * Ctor
     * @param builder a Builder (or derived) class object
     * @see SessionPoolException.Builder
     */
    protected SessionPoolException(SessionPoolException.Builder<?> builder) {
        super(builder);
        // The id is copied at construction, so later changes to the builder do not affect this
        // exception.
        m_datasourceId = builder.m_datasourceId;
    }

    /**
     * @return the datasource identifier that caused the exception (if any)
     */
    public Optional<IDatasourceIdentifier> getDatasourceIdentifier() {
        // Empty when the builder never received a datasource id.
        return Optional.ofNullable(m_datasourceId);
    }

}
