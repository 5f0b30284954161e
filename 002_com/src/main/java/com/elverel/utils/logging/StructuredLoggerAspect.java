/*
 * Wraps each execution of a method annotated with StructuredLogging. It opens a per-thread data
 * frame in StructuredLogger, runs the method, logs one JSON event built by StructuredLogMessage,
 * and closes the frame. Success is logged at info level. Failure is logged at the annotation's
 * level, with the stack trace only when the annotation asks for it. The return value or exception
 * reaches the caller unchanged.
 */
package com.elverel.utils.logging;

import java.lang.reflect.Method;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Logs each run of a {@link StructuredLogging} method as one structured event: its name, the
 * elapsed milliseconds, whether it succeeded, and the data the method added through
 * {@link StructuredLogger#addData(Object...)}. Woven classes reach the singleton through
 * {@link #aspectOf()}.
 */
@Aspect
public class StructuredLoggerAspect
{
    private static final StructuredLoggerAspect s_instance = new StructuredLoggerAspect();

    public static StructuredLoggerAspect aspectOf()
    {
        return s_instance;
    }

    public static boolean hasAspect()
    {
        return true;
    }

    /**
     * Declares no checked exception, as the woven callers expect: whatever the method throws passes
     * through unchanged.
     */
    @Around("execution(* *(..)) && @annotation(com.elverel.utils.logging.StructuredLogging)")
    public Object runWithLogging(ProceedingJoinPoint joinPoint)
    {
        StructuredLogging annotation = null;
        Method method = null;
        // The annotation is looked up only for method signatures. For any other join point, or a
        // method without the annotation, the call proceeds with no frame and no log.
        if (joinPoint.getSignature() instanceof MethodSignature)
        {
            method = ((MethodSignature) joinPoint.getSignature()).getMethod();
            annotation = method.getAnnotation(StructuredLogging.class);
        }
        if (annotation == null)
        {
            return proceed(joinPoint);
        }

        Logger logger = LoggerFactory.getLogger(method.getDeclaringClass());
        // The frame is pushed before the method runs so that its addData calls land here. Nested
        // annotated methods push their own frames. The finally block pops this frame on every
        // exit, so an outer method's frame becomes innermost again.
        Map<String, Object> data = StructuredLogger.beginFrame();
        long start = System.nanoTime();
        try
        {
            Object result = proceed(joinPoint);
            if (logger.isInfoEnabled())
            {
                logger.info(message(annotation, start, data).add("success", true).format());
            }
            return result;
        }
        catch (Throwable t)
        {
            // Building the message before logging makes elapsedMs cover the method alone.
            // getMessage may be null, which StructuredLogMessage writes as JSON null.
            StructuredLogMessage message = message(annotation, start, data)
                    .add("success", false, "exception", t.getClass().getName(), "exceptionMessage", t.getMessage());
            log(logger, annotation.exceptionLogLevel(), message.format(), annotation.logException() ? t : null);
            // This compiles without a throws clause because the try block can throw only unchecked
            // types, so precise rethrow applies. At run time t may be a checked exception passed
            // through by sneakyThrow.
            throw t;
        }
        finally
        {
            StructuredLogger.endFrame();
        }
    }

    private static StructuredLogMessage message(StructuredLogging annotation, long start, Map<String, Object> data)
    {
        // Integer division truncates, so 1,999,999 ns is logged as 1 ms. The method's data is
        // added after these keys, so a key named event or elapsedMs that the method adds replaces
        // them.
        return new StructuredLogMessage("event", annotation.value(),
                "elapsedMs", (System.nanoTime() - start) / 1_000_000).addAll(data);
    }

    private static void log(Logger logger, Level level, String message, Throwable t)
    {
        switch (level)
        {
            case ERROR:
                logger.error(message, t);
                break;
            case WARN:
                logger.warn(message, t);
                break;
            case INFO:
                logger.info(message, t);
                break;
            case DEBUG:
                logger.debug(message, t);
                break;
            // TRACE is the remaining Level and lands here. A null t logs the message without a
            // stack trace.
            default:
                logger.trace(message, t);
                break;
        }
    }

    private static Object proceed(ProceedingJoinPoint joinPoint)
    {
        try
        {
            return joinPoint.proceed();
        }
        catch (Throwable t)
        {
            throw StructuredLoggerAspect.<RuntimeException>sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T
    {
        // The cast to the type parameter is erased, so nothing is checked and t is thrown as it
        // is. Inferring RuntimeException at the call site lets proceed declare no checked
        // exception.
        throw (T) t;
    }
}
