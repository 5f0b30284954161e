/*
 * Gives health-checker subclasses a per-class logger and an error-logging routine that keeps
 * repeated failures short. An error without an exception logs the message alone. When debug
 * logging is off, or any message in the cause chain holds the connection-refused text, only the
 * chain of messages is logged. Otherwise each distinct stack trace is logged once in full under a
 * number, and later repeats refer back to that number. The table of seen stack traces is static,
 * shared by every subclass and instance, and is emptied when the day changes.
 */
package com.elverel.service.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract class for service health checkers.
 *
 */
public abstract class StatusFactoryBase
{
    /**
     * Identifies an exception by the class, message and stack trace of each link in its cause
     * chain, so two separately thrown exceptions from the same code path compare equal.
     */
    private static final class ExceptionKey
    {
        private final Exception m_exception;
        private final int m_hashCode;

        private ExceptionKey(final Exception e)
        {
            m_exception = e;

            int hashCode = 0;

            // Folds each cause level in order, times 31, from its message and stack trace; leaving
            // classes out still gives equal keys equal hashes.
            for (Throwable throwable = e; throwable != null; throwable = throwable.getCause())
            {
                int localHashCode = 0;

                final String message = throwable.getMessage();

                if (message != null)
                {
                    localHashCode ^= message.hashCode();
                }

                final StackTraceElement[] stackTrace = throwable.getStackTrace();

                if (stackTrace != null)
                {
                    localHashCode ^= Arrays.hashCode(stackTrace);
                }

                hashCode = hashCode * 31 + localHashCode;
            }

            m_hashCode = hashCode;
        }

        @Override
        public boolean equals(final Object other)
        {
            if (this == other)
            {
                return true;
            }

            if (!(other instanceof ExceptionKey))
            {
                return false;
            }

            Throwable thisThrowable = m_exception;
            Throwable otherThrowable = ((ExceptionKey) other).m_exception;

            while (thisThrowable != null && otherThrowable != null)
            {
                if (!thisThrowable.getClass().equals(otherThrowable.getClass()))
                {
                    return false;
                }

                if (!Objects.equals(thisThrowable.getMessage(), otherThrowable.getMessage()))
                {
                    return false;
                }

                if (!Arrays.equals(thisThrowable.getStackTrace(), otherThrowable.getStackTrace()))
                {
                    return false;
                }

                thisThrowable = thisThrowable.getCause();
                otherThrowable = otherThrowable.getCause();
            }

            // Chains of different length are unequal even when every compared level matched.
            return thisThrowable == null && otherThrowable == null;
        }

        @Override
        public int hashCode()
        {
            return m_hashCode;
        }
    }

    /**
     * Maps each distinct exception to its stack trace number; it has its own lock because the
     * method lock covers only one instance.
     */
    private static final Map<ExceptionKey, Integer> STACK_TRACES = new HashMap<>();
    private static final String CONNECTION_REFUSED = "Connection refused: connect";

    private static Long s_today = null;

    protected Logger getLogger()
    {
        return m_logger;
    }

    // Only report each full stack trace once, then refer to its number for repeats.
    protected synchronized void logError(String message, final Exception e)
    {
        if (e == null)
        {
            m_logger.warn(message);
        }
        else if (!m_logger.isDebugEnabled() || exceptionContains(e, CONNECTION_REFUSED))
        {
            // Exclude stack traces if it is not required for debugging.
            List<String> causes = new ArrayList<>();
            Throwable t = e;
            // Skips levels without a message and stops after the first connection-refused message;
            // for example, Poll failed over a timeout caused by the refused text logs two lines,
            // Poll failed: timeout and Caused by: Connection refused: connect.
            while (t != null)
            {
                String msg = t.getMessage();
                if (msg != null)
                {
                    causes.add(message + ": " + msg);
                    if (msg.contains(CONNECTION_REFUSED))
                    {
                        break;
                    }
                    message = "Caused by";
                }
                t = t.getCause();

            }
            m_logger.warn(String.join("\n", causes));
        }
        else synchronized (STACK_TRACES)
        {
            // Forget the known stack traces when the day changes.
            long today = System.currentTimeMillis() / (24L * 60 * 60 * 1000);
            // Day numbers count whole days since the epoch, so the table resets at UTC midnight;
            // the first call only records the day.
            if (s_today == null)
            {
                s_today = today;
            }
            else if (s_today != today)
            {
                STACK_TRACES.clear();
                s_today = today;
            }

            ExceptionKey exceptionKey = new ExceptionKey(e);
            Integer index = STACK_TRACES.get(exceptionKey);
            if (index == null)
            {
                // Numbers start at 1 and, after a daily reset, start again from 1.
                index = STACK_TRACES.size() + 1;
                STACK_TRACES.put(exceptionKey, index);
                m_logger.error(String.format("%s (Stack Trace #%d)", message, index), e);
            }
            else
            {
                m_logger.warn("{} (Stack Trace #{} -- full stack trace is shown above)", message, index);
            }
        }
    }

    private static boolean exceptionContains(Throwable t, String text)
    {
        while (t != null)
        {
            String msg = t.getMessage();
            if (msg != null)
            {
                if (msg.contains(text))
                {
                    return true;
                }
            }
            t = t.getCause();
        }
        return false;
    }

    /**
     * Uses getClass so log output is attributed to the concrete subclass, not to this base class.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
}
