/*
 * When a span's context is invalid, logs the calling thread's stack trace at info level, so the
 * code that produced the span can be located.
 */
package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.EndeavourLoggerFactory;

import io.opentelemetry.trace.Span;

import java.util.Arrays;

import org.slf4j.Logger;

/**
 * A set of methods to assist in the tracing implementation.
 */
final class TracerUtils {
    private static final org.slf4j.Logger logger = EndeavourLoggerFactory.getLogger(TracerUtils.class);

    static void logInvalidContext(Span span) {
        if (!span.getContext().isValid()) {
            Object[] objects = Arrays.stream(Thread.currentThread().getStackTrace()).toArray();
            // Turning commas into newlines puts each stack frame on its own line.
            String stackTrace = Arrays.toString(objects).replace(',', '\n');
            logger.info("Span is missing context. {}", stackTrace);
        }
    }
}
