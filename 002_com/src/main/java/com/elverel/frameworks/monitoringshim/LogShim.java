/*
 * Implements the monitoring interface by writing each call as one JSON line at info level through
 * SLF4J. Every public method builds the matching record (name update, attributes, exception or
 * event) and hands it to writeLog. writeLog asks the record to serialize itself with the mapper
 * this shim holds. The mapper is created once per instance and reused for every record, and
 * nothing else is kept between calls.
 */
package com.elverel.frameworks.monitoringshim;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.frameworks.monitoringshim.logv1.AddEventLog;
import com.elverel.frameworks.monitoringshim.logv1.ILogFormat;
import com.elverel.frameworks.monitoringshim.logv1.RecordExceptionLog;
import com.elverel.frameworks.monitoringshim.logv1.SetAttributesLog;
import com.elverel.frameworks.monitoringshim.logv1.UpdateNameLog;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogShim implements IMonitoringShim
{
    private static final Logger LOG = LoggerFactory.getLogger(LogShim.class);

    /**
     * Built once in the constructor and passed to every buildLog call, so records never create
     * their own mapper.
     */
    private final ObjectMapper m_jsonMapper;

    public LogShim()
    {
        m_jsonMapper = new ObjectMapper();
    }

    @Override
    public void updateName(String name)
    {
        writeLog(new UpdateNameLog(name));
    }

    @Override
    public void setAttribute(String key, String value)
    {
        writeLog(new SetAttributesLog(key, value));
    }

    /**
     * The long, double and boolean overloads box the value into a one-entry attribute map, so the
     * JSON keeps a number or boolean rather than a string.
     */
    @Override
    public void setAttribute(String key, long value)
    {
        writeLog(new SetAttributesLog(key, value));
    }

    @Override
    public void setAttribute(String key, double value)
    {
        writeLog(new SetAttributesLog(key, value));
    }

    @Override
    public void setAttribute(String key, boolean value)
    {
        writeLog(new SetAttributesLog(key, value));
    }

    /**
     * The caller's map goes to the record as is, with no copy made here.
     */
    @Override
    public void setAttributes(Map<String, Object> attributes)
    {
        writeLog(new SetAttributesLog(attributes));
    }

    @Override
    public void recordException(Throwable ex)
    {
        writeLog(new RecordExceptionLog(ex));
    }

    @Override
    public void recordException(Throwable ex, Map<String, Object> attributes)
    {
        writeLog(new RecordExceptionLog(ex, attributes));
    }

    @Override
    public void addEvent(String name, Map<String, Object> attributes)
    {
        writeLog(new AddEventLog(name, attributes));
    }

    private void writeLog(ILogFormat logFormat)
    {
        String log = logFormat.buildLog(m_jsonMapper);

        // buildLog returns an empty string after it has already logged a serialization error, so
        // this check skips writing a blank info line.
        if (!log.isEmpty()) {
            LOG.info(log);
        }
    }
}
