/*
 * Carries an optional active-for-querying flag and an optional extract status code, set through
 * Builder. Fields left unset stay null and come back as empty Optionals, so callers can tell an
 * unset flag from false.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.Optional;

/**
 * A class used to hold details about a published connection's extract metadata:
 * whether the extract is active for querying and its status code.
 */
public final class UpdateExtractInfoParams {
    /**
     * Boxed so that null can mean not provided; the builder setter takes a primitive, so once it
     * is called the value is always present.
     */
    private final Boolean m_activeForQuerying;
    private final String m_extractStatusCode;

    private UpdateExtractInfoParams(final Builder builder) {
        m_activeForQuerying = builder.m_activeForQuerying;
        m_extractStatusCode = builder.m_extractStatusCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Optional<Boolean> isActiveForQuerying() {
        return Optional.ofNullable(m_activeForQuerying);
    }

    public Optional<String> getExtractStatusCode() {
        return Optional.ofNullable(m_extractStatusCode);
    }

    /**
     * Builder for UpdateExtractInfoParams
     */
    public static final class Builder {
        private Boolean m_activeForQuerying;
        private String m_extractStatusCode;

        private Builder() {
        }

        public Builder withActiveForQuerying(final boolean val) {
            m_activeForQuerying = val;
            return this;
        }

        /**
         * Passing null here has the same effect as not calling it.
         */
        public Builder withExtractStatusCode(final String val) {
            m_extractStatusCode = val;
            return this;
        }

        public UpdateExtractInfoParams build() {
            return new UpdateExtractInfoParams(this);
        }
    }
}
