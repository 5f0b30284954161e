package com.elverel.service.status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceStatusClientBase
{
    /**
     * With 10, the first 10 errors log plainly, the 11th logs with the lower-severity notice, and
     * later ones go to DEBUG.
     */
    private static final int DEFAULT_LOG_ERROR_THRESHOLD = 10;
    protected static Logger s_logger = LoggerFactory.getLogger(ServiceStatusClientBase.class);
    private int m_errorCount = 0;
    private final int m_errorCountThreshold;

    protected ServiceStatusClientBase()
    {
        this(DEFAULT_LOG_ERROR_THRESHOLD);
    }

    protected ServiceStatusClientBase(int errorCountThreshold)
    {
        m_errorCountThreshold = errorCountThreshold;
    }

    /**
     * Resets the error count to 0.  This should be called when a status request succeeds.
     */
    protected void resetErrorCount()
    {
        m_errorCount = 0;
    }

    /**
     * Logs the message at ERROR level as long as m_errorCount does not exceed m_errorCountThreshold.
     * If m_errorCount > m_errorCountThreshold, then the message is just logged at DEBUG level.
     *
     * @param message the message to be logged
     * @param e the exception to be logged.  may be null
     */
    protected void logError(String message, Exception e)
    {
        // The count stops growing once past the threshold, because this branch returns before the
        // increment. Only resetErrorCount brings ERROR logging back.
        if (m_errorCount > m_errorCountThreshold)
        {
            s_logger.debug("{}", message, e);
            return;
        }

        final String fullMessage = (m_errorCount < m_errorCountThreshold) ? message : String.format(
            "%s. Subsequent errors will be logged at a lower severity.", message);

        if (e != null)
        {
            s_logger.error("{}", fullMessage, e);
        }
        else
        {
            s_logger.error("{}", fullMessage);
        }
        ++m_errorCount;
    }
}
