package com.elverel.controller.dataserver.logging;

import com.google.gson.JsonObject;
import com.elverel.controller.dataserver.monitoring.OperationMonitor;

/**
 * Extends structured log messages by decorating the output with the path of an operation and its current duration.
 */
public class MonitoredLogMessage extends StructuredLogMessage {
    OperationMonitor m_monitor;

    /**
     * Creates a message with a starting/default string.
     *
     * @param message Message as as string to be placed in the log.
     * @param monitor Operation monitor, which captures the start of an operation.
     */
    public MonitoredLogMessage(String message, OperationMonitor monitor) {
        super(message);
        m_monitor = monitor;
    }

    /**
     * Builds the Json structure, but adds the operation path and duration from the associated monitor.
     *
     * @param json The base or parent Json object.
     * @return The Json object passed in, with the fields added.
     */
    @Override
    protected JsonObject buildJson(JsonObject json) {
        // Path and duration are read when the JSON is built, not when the message is created. Each
        // log call therefore reports the time elapsed up to that call and overwrites any earlier
        // withOperationPath or withDuration value.
        withOperationPath(m_monitor.getPath());
        withDuration(m_monitor.getDuration());
        return super.buildJson(json);
    }
}
