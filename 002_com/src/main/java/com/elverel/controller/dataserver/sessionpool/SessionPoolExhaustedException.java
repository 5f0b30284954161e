package com.elverel.controller.dataserver.sessionpool;

import com.elverel.controller.dataserver.IDatasourceIdentifier;

/**
 * Exception derived class that identifies an exception that occurred because the session pool is exhausted.
 * See {@link SessionPoolException} for more information.
 * The builder is mutable, but no operation should be performed on the exception until the
 * {@link Builder#build()} call is executed
 * Use the {@link SessionPoolExhaustedException#getBuilder()} method to create a builder object.
 * Example:
 * <pre>
 *     SessionPoolExhaustedException built = SessionPoolExhaustedException.getBuilder()
 *                                                                        .withMessage("Opoo")
 *                                                                        .withCause(someException)
 *                                                                        .withDatasourceId(datasourceId)
 *                                                                        .withWaitTimeExceededMillis(30)
 *                                                                        .build();
 * </pre>
 * @see SessionPoolExhaustedException.Builder
 */
public class SessionPoolExhaustedException extends SessionPoolException {

    /**
     * Builder class to create a SessionPoolExhaustedException. Any SessionPoolExhaustedException derived class
     * builder would derive from here in order to also specify the members in their builder
     */
    public static class Builder<T extends SessionPoolExhaustedException.Builder<T>>
            extends SessionPoolException.Builder<T> {

        /**
         * A value of -1 means no wait time was set; the message then ends with "after a timeout of
         * -1".
         */
        protected long m_waitTimeExceededMillis = -1;

        public Builder() {
            // Runs after the base builder's constructor, so this description replaces "Session
            // Pool had an error".
            withDescription("Session pool exhausted");
        }

        /**
         * Sets the milliseconds to wait value associated with this exception
         * @param waitTimeExceededMillis milliseconds to wait for a session pool item to be available
         * @return the same builder that set the wait time
         */
        public T withWaitTimeExceededMillis(long waitTimeExceededMillis) {
            // The value is stored as given; no range is enforced, and SessionPool passes the
            // pool's configured max wait.
            m_waitTimeExceededMillis = waitTimeExceededMillis;
            return (T)this;
        }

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
        public T withDatasourceId(IDatasourceIdentifier datasourceId) {
            // Overridden only so the call returns T rather than the base builder type.
            return super.withDatasourceId(datasourceId);
        }

        @Override
        protected String buildMessage(String description) {
            // Extends the base message. For example, a wait of 30 gives "Session pool exhausted
            // while operating on datasource with id X after a timeout of 30"; no unit is appended.
            StringBuilder messageBuilder = new StringBuilder(super.buildMessage(description));
            messageBuilder.append(" after a timeout of ");
            messageBuilder.append(m_waitTimeExceededMillis);

            return messageBuilder.toString();
        }

        @Override
        public SessionPoolExhaustedException build() {
            return new SessionPoolExhaustedException(this);
        }
    }

    /**
     * The builder is raw, so chained calls return SessionPoolExhaustedException.Builder and
     * withWaitTimeExceededMillis stays available mid-chain.
     */
    public static SessionPoolExhaustedException.Builder getBuilder() {
        return new SessionPoolExhaustedException.Builder();
    }

    protected final long m_waitTimeExceededMillis;

    /**
     * Ctor
     * @param builder a Builder (or derived) class object
     * @see SessionPoolExhaustedException.Builder
     */
    protected SessionPoolExhaustedException(SessionPoolExhaustedException.Builder<?> builder) {
        super(builder);
        // The value is copied at construction, so later builder changes do not affect it.
        m_waitTimeExceededMillis = builder.m_waitTimeExceededMillis;
    }

    /**
     * @return milliseconds waited for a session pool item to be available
     */
    public long getWaitTimeExceededMillis() {
        // This is the configured limit that was exceeded, not the time measured during the borrow.
        return m_waitTimeExceededMillis;
    }

}
