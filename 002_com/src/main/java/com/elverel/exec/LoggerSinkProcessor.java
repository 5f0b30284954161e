/*
 * Sends each line to an SLF4J logger. Level and prefix are fixed at construction, and each public
 * constructor leaves one of them at its default of info or empty.
 */
package com.elverel.exec;

import org.slf4j.Logger;

/**
 * Logs each line, at info level or, when asked, at debug level, optionally after a prefix.
 */
public class LoggerSinkProcessor implements ILineProcessor
{
    private final Logger m_logger;
    private final boolean m_debug;
    private final String m_prefix;

    public LoggerSinkProcessor(Logger logger)
    {
        this(logger, false, "");
    }

    public LoggerSinkProcessor(Logger logger, boolean debug)
    {
        this(logger, debug, "");
    }

    public LoggerSinkProcessor(Logger logger, String prefix)
    {
        this(logger, false, prefix);
    }

    private LoggerSinkProcessor(Logger logger, boolean debug, String prefix)
    {
        m_logger = logger;
        m_debug = debug;
        // A null prefix becomes empty, so the template never prints null.
        m_prefix = prefix == null ? "" : prefix;
    }

    @Override
    public void processLine(String line)
    {
        if (m_debug)
        {
            // The two placeholders join prefix and line with nothing between, so prefix "db: " and
            // line "ok" log "db: ok".
            m_logger.debug("{}{}", m_prefix, line);
        }
        else
        {
            m_logger.info("{}{}", m_prefix, line);
        }
    }

    @Override
    public void close()
    {
    }
}
