/*
 * Signals that a service command was used out of order, and carries the command's name along with
 * whatever the base data server exception holds. The nested builder is self-typed, so chained
 * with-calls keep returning the subclass builder. build hands the builder to the protected
 * constructor, which copies the command name out of it, and getBuilder is the entry point for
 * callers.
 */
package com.elverel.controller.dataserver.servicecommands;

import com.elverel.controller.dataserver.errorhandling.DataServerException;

import java.util.Optional;

/**
 * Exception to capture when a service command is accessed in an illegal state
 */
public class IllegalCommandStateException extends DataServerException
{
    // How to use: IllegalCommandStateException.getBuilder().withDescription("my description").withCommandName("my command name").build();

    protected final String m_commandName;

    // Self-typed builder so that chained calls keep the subclass builder type
    public static class Builder<T extends Builder<T>> extends DataServerException.Builder<T>
    {
        protected String m_commandName;

        /**
         * Sends a default description to the base builder before any chained call runs, so a
         * builder used without withDescription still has one.
         */
        public Builder()
        {
            withDescription("Service command was accessed in illegal state");
        }

        public T withCommandName(String commandName)
        {
            m_commandName = commandName;
            return (T)this;
        }

        @Override
        public T withDescription(String description)
        {
            return super.withDescription(description);
        }

        @Override
        public T withMessage(String message)
        {
            return super.withMessage(message);
        }

        @Override
        public T withCause(Throwable cause)
        {
            return super.withCause(cause);
        }

        /**
         * Appends the command name after the description, so a description X and name Cmd give "X
         * on command Cmd"; an unset name is appended as the text null.
         */
        protected String buildMessage(String description)
        {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(description);

            messageBuilder.append(" on command ");
            messageBuilder.append(m_commandName);

            return messageBuilder.toString();
        }

        @Override
        public IllegalCommandStateException build()
        {
            return new IllegalCommandStateException(this);
        }
    }

    public static Builder<?> getBuilder()
    {
        return new Builder<>();
    }

    protected IllegalCommandStateException(Builder<?> builder)
    {
        super(builder);
        // The name is read from the builder at construction, so later builder calls do not affect
        // an exception already built.
        m_commandName = builder.m_commandName;
    }

    /**
     * Wrapped in an Optional because a builder that never calls withCommandName leaves the name
     * null.
     */
    public Optional<String> getCommandName()
    {
        return Optional.ofNullable(m_commandName);
    }
}
