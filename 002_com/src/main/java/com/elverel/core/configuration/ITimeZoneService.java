package com.elverel.core.configuration;

import java.util.TimeZone;

/**
 * The time zone the server shows times in when a user has none of their own.
 */
public interface ITimeZoneService
{
    TimeZone getGUITimeZone();
}
