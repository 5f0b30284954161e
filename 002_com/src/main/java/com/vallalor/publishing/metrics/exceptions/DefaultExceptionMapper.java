package com.vallalor.publishing.metrics.exceptions;

import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Writes an exception as key/value pairs of a metric: its class, message and the string of the
 * strategy.
 */
public class DefaultExceptionMapper implements BiConsumer<Throwable, BiConsumer<String, Object>> {

    private final IExceptionStringStrategy m_exceptionStringStrategy;

    public DefaultExceptionMapper(IExceptionStringStrategy exceptionStringStrategy) {
        m_exceptionStringStrategy = Objects.requireNonNull(exceptionStringStrategy);
    }

    @Override
    public void accept(Throwable throwable, BiConsumer<String, Object> output) {
        output.accept("exception_class", throwable.getClass().getName());
        output.accept("exception_message", String.valueOf(throwable.getMessage()));
        output.accept("exception", m_exceptionStringStrategy.getExceptionString(throwable));
    }
}
