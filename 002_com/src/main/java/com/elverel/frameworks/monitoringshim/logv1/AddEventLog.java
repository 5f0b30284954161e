/*
 * Holds the record for the AddEvent operation: an event name and its attributes, which Jackson
 * reads through the two getters as "event" and "evAttrs".
 */
package com.elverel.frameworks.monitoringshim.logv1;

import java.util.Collections;
import java.util.Map;

public class AddEventLog implements ILogFormat
{
    public static final String OPERATION = "AddEvent";

    private String event;
    private Map<String, Object> evAttrs;

    /**
     * With no arguments the event name stays null, but the attributes are an empty map, so they
     * serialize as {} rather than null.
     */
    public AddEventLog()
    {
        evAttrs = Collections.emptyMap();
    }

    public AddEventLog(String name, Map<String, Object> attributes)
    {
        event = name;
        evAttrs = attributes;
    }

    public String getEvent()
    {
        return event;
    }

    public Map<String, Object> getEvAttrs()
    {
        return evAttrs;
    }

    @Override
    public String getOperationName()
    {
        return OPERATION;
    }
}
