package com.elverel.utils.logging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.slf4j.event.Level;

/**
 * Marks a method whose invocation is logged as one structured event by {@link StructuredLoggerAspect}:
 * the event name, the elapsed time, the outcome and whatever the method adds through
 * {@link StructuredLogger#addData(Object...)} while it runs.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface StructuredLogging
{
    /** Name of the logged event. */
    String value();

    /** Whether an exception thrown by the method is logged with its stack trace. */
    boolean logException() default false;

    /** Level of the event when the method throws. */
    Level exceptionLogLevel() default Level.WARN;
}
