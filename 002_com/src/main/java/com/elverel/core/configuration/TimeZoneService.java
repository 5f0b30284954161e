package com.elverel.core.configuration;

import com.vallalor.core.config.IAppConfig;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the server's display time zone from "wgserver.timezone"; when it is unset or names no known
 * zone, the time zone of the host is used.
 */
public class TimeZoneService implements ITimeZoneService
{
    static final String TIMEZONE_KEY = "wgserver.timezone";

    private static final Logger s_logger = LoggerFactory.getLogger(TimeZoneService.class);

    private final IAppConfig m_app;

    public TimeZoneService(IAppConfig app)
    {
        m_app = app;
    }

    @Override
    public TimeZone getGUITimeZone()
    {
        Optional<String> configured = m_app.getProperty(TIMEZONE_KEY, String.class);
        if (configured.isPresent() && !configured.get().trim().isEmpty())
        {
            try
            {
                return TimeZone.getTimeZone(ZoneId.of(configured.get().trim()));
            }
            catch (DateTimeException e)
            {
                s_logger.warn("Ignoring unknown time zone '{}' in {}", configured.get(), TIMEZONE_KEY);
            }
        }
        return TimeZone.getDefault();
    }
}
