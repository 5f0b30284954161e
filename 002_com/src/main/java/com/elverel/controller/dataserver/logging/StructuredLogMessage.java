package com.elverel.controller.dataserver.logging;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.elverel.controller.dataserver.util.Accumulator;

import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Logs structured log messages, which have optional fields, which, if not empty are added.
 */
public class StructuredLogMessage {
    // default top level append key
    public static final String DEFAULT_TOP_LEVEL = "DSMetric";

    // increments and provides log id values for each written message.
    protected static Iterator<Long> s_logEntryCounter = new Accumulator();
    /**
     * Always written to the JSON, unlike the Optional fields below.
     */
    protected String m_message;

    protected String m_topLevelObject;

    /**
     * Each empty Optional means its field is left out of the JSON entirely, not written as null.
     */
    protected Optional<Throwable> m_exception = Optional.empty();
    protected Optional<String> m_grpcCodeAsString = Optional.empty();
    protected Optional<String> m_tabErrorCodeAsString = Optional.empty();
    protected Optional<String> m_errorSourceAsString = Optional.empty();
    protected Optional<Duration> m_duration = Optional.empty();
    protected Optional<String> m_siteLuid = Optional.empty();
    protected Optional<String> m_siteName = Optional.empty();
    protected Optional<String> m_operationPath = Optional.empty();
    protected Optional<String> m_dataServerSessionId = Optional.empty();
    protected Optional<String> m_workgroupSessionId = Optional.empty();
    protected Optional<String> m_requestId = Optional.empty();
    protected Optional<String> m_dataSourceLuid = Optional.empty();
    protected Optional<String> m_dataSourceName = Optional.empty();
    /**
     * Stays null until the first tag is added, so buildJson must check for null before reading it.
     */
    protected Set<String> m_tags = null;

    // When set together with an exception, the message is written at error level.
    protected boolean m_atErrorLevel = false;

    /**
     * Creates a message with a starting/default string.
     *
     * @param message Message as as string to be placed in the log.
     */
    public StructuredLogMessage(String message) {
        m_message = message;
        // initialize the default top level.  This can be overwritten.
        m_topLevelObject = DEFAULT_TOP_LEVEL;
    }

    @VisibleForTesting
    public static void setCounter(long value) {
        // Replaces the one counter shared by every message, so later logId values come from this
        // new accumulator.
        s_logEntryCounter = new Accumulator(value);
    }

    /**
     * Adds a message.
     *
     * @param message Message as a string to be placed in the log.
     * @return Returns StructuredLogMessage, meaning that this call can chain
     */
    public StructuredLogMessage withMessage(String message) {
        m_message = message;
        return this;
    }

    /**
     * Adds exception to the log.
     *
     * @param exception Exception object to log.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withException(Throwable exception) {
        // Passing null clears any earlier exception. This also stops error-level output, even
        // after withExceptionAsError.
        m_exception = Optional.ofNullable(exception);
        return this;
    }

    /**
     * Adds exception to the log and switches to error log level.
     *
     * @param exception Exception object to log
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withExceptionAsError(Throwable exception) {
        withException(exception);
        // The flag alone does not raise the level: isError also needs an exception. With a null
        // exception the message still goes out at info or debug level.
        m_atErrorLevel = true;
        return this;
    }

    /**
     * Adds a grpc status code that is a String to the log.
     *
     * @param grpcStatusAsString Grpc status as a string.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withGrpcStatusCode(String grpcStatusAsString) {
        // Null and empty strings both clear the field, so no empty grpcStatusCode key is ever
        // written. The other string setters follow the same rule.
        m_grpcCodeAsString = Optional.ofNullable(Strings.emptyToNull(grpcStatusAsString));
        return this;
    }

    /**
     * Adds a tabErrorCode that is a String to the log.
     *
     * @param tabErrorCodeAsString tabErrorCode, stored as a string.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withTabErrorCode(String tabErrorCodeAsString) {
        m_tabErrorCodeAsString = Optional.ofNullable(Strings.emptyToNull(tabErrorCodeAsString));
        return this;
    }

    /**
     * Adds an error source to the log.
     *
     * @param errorSourceAsString ErrorSource as a string
     * @return Returns StructureLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withErrorSource(String errorSourceAsString) {
        m_errorSourceAsString = Optional.ofNullable(Strings.emptyToNull(errorSourceAsString));
        return this;
    }

    /**
     * Adds a duration to the log. Record duration in time from start to end of an operation.
     *
     * @param duration Time duration of the actual operation.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withDuration(Duration duration) {
        m_duration = Optional.ofNullable(duration);
        return this;
    }

    /**
     * Adds a site's luid to the log.
     *
     * @param siteLuid Site luid to add to the log.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withSiteLuid(String siteLuid) {
        m_siteLuid = Optional.ofNullable(Strings.emptyToNull(siteLuid));
        return this;
    }

    /**
     * Adds an sites name to the log
     *
     * @param siteName Site name to add to the log
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withSiteName(String siteName) {
        m_siteName = Optional.ofNullable(Strings.emptyToNull(siteName));
        return this;
    }

    /**
     * Adds an operation/path to the log
     *
     * @param operationPath Operation path as a string to be added to the log.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withOperationPath(String operationPath) {
        m_operationPath = Optional.ofNullable(Strings.emptyToNull(operationPath));
        return this;
    }

    /**
     * Adds a tag to be associated with the log.
     *
     * @param tag Tag as a string to be associated with the log.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withTag(String tag) {
        // Each tag is stored with a "#" prefix, so withTag("a") shows up as "#a".
        appendTagToSet(tag);
        return this;
    }

    /**
     * Adds tags to be associated with the log.
     *
     * @param tags Collection of tags, task/context label, to help query the log.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withTags(Collection<String> tags) {
        // A null collection throws NullPointerException. Duplicate tags collapse into one entry
        // because they go into a set.
        tags.forEach(tag -> appendTagToSet(tag));
        return this;
    }

    /**
     * DataServer Session id, different than workgroup session id.
     *
     * @param sessionId Id of the data server of the currently associated session
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withDataServerSessionId(String sessionId) {
        m_dataServerSessionId = Optional.ofNullable(Strings.emptyToNull(sessionId));
        return this;
    }

    /**
     * Workgroup Session id, different than data server session.
     *
     * @param sessionId Id of the workgroup of the currently associated session
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withWorkgroupSessionId(String sessionId) {
        m_workgroupSessionId = Optional.ofNullable(Strings.emptyToNull(sessionId));
        return this;
    }

    /**
     * Adds a request id.
     *
     * @param requestId Client Request id help to tie multiple systems together, important in debugging.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withRequestId(String requestId) {
        m_requestId = Optional.ofNullable(Strings.emptyToNull(requestId));
        return this;
    }

    /**
     * Datasource luid identifier.
     *
     * @param dataSourceLuid Data Source Luid to add to the log.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withDataSourceLuid(String dataSourceLuid) {
        m_dataSourceLuid = Optional.ofNullable(Strings.emptyToNull(dataSourceLuid));
        return this;
    }

    /**
     * Datasource name, which can change or not be unique.
     *
     * @param dataSourceName Data Source name to add to the log.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withDataSourceName(String dataSourceName) {
        m_dataSourceName = Optional.ofNullable(Strings.emptyToNull(dataSourceName));
        return this;
    }

    /**
     * Updates the top level object, which can be used with GSON to output a key value pair with an
     * object underneath.
     *
     * @param topLevelObject Object the groups the content together, which can be searched in log
     *                       aggregation.
     * @return Returns StructuredLogMessage, meaning that this call can chain.
     */
    public StructuredLogMessage withTopLevel(String topLevelObject) {
        // Every field is nested under this key, so changing it changes where log queries find the
        // whole payload.
        m_topLevelObject = topLevelObject;
        return this;
    }

    /**
     * Builds and writes out the structured log message, at error level when an exception is to be
     * logged as error, otherwise at info level.
     *
     * @param logger The logger that is used.
     */
    public void log(Logger logger) {
        // The level check comes before building, so a suppressed message builds no JSON and uses
        // up no logId.
        if (!shouldLog(logger)) {
            return;
        }
        JsonObject json = new JsonObject();
        buildJson(json);

        if (isError()) {
            // isError guarantees the exception is present, so get() cannot throw here.
            writeMessageAndException(logger, json.toString(), m_exception.get());
        }
        else {
            writeMessage(logger, json.toString());
        }
    }

    /**
     * Builds and writes out the structured log message, at error level when an exception is to be
     * logged as error, otherwise at debug level.
     *
     * @param logger Logger object to write debug to if available.
     */
    public void logDebug(Logger logger) {
        // Error messages ignore the debug setting: they are checked and written at error level,
        // not debug.
        if (!shouldLogDebug(logger)) {
            return;
        }
        JsonObject json = new JsonObject();
        buildJson(json);

        if (isError()) {
            writeMessageAndException(logger, json.toString(), m_exception.get());
        }
        else {
            writeDebugMessage(logger, json.toString());
        }
    }

    /**
     * Builds the GSON/json required to write out the structured log message.
     *
     * @param json Existing JsonObject object with can be used as the object into which fields
     *             are added.
     * @return Returns the passed JsonObject with the appropriate top level and fields.
     */
    protected JsonObject buildJson(JsonObject json) {
        JsonObject topJson = new JsonObject();
        // All fields sit under the top-level key, for example
        // {"DSMetric":{"logId":7,"message":"..."}}.
        json.add(m_topLevelObject, topJson);
        m_tabErrorCodeAsString.ifPresent(tabErrorCode -> topJson.addProperty("tabErrorCode", tabErrorCode));
        m_errorSourceAsString.ifPresent(errorSource -> topJson.addProperty("errorSource", errorSource));
        m_grpcCodeAsString.ifPresent(grpcStatusCode -> topJson.addProperty("grpcStatusCode", grpcStatusCode));
        // The shared counter advances on every build, so building the same message twice gives two
        // different logId values.
        topJson.addProperty("logId", s_logEntryCounter.next());
        topJson.addProperty("message", m_message);
        m_requestId.ifPresent(requestId -> topJson.addProperty("requestId", requestId));
        m_operationPath.ifPresent(operationPath -> topJson.addProperty("operationPath", operationPath));
        m_siteLuid.ifPresent(siteLuid -> topJson.addProperty("siteLuid", siteLuid));
        m_siteName.ifPresent(siteName -> topJson.addProperty("siteName", siteName));
        m_dataServerSessionId.ifPresent(id -> topJson.addProperty("dataServerSession", id));
        m_workgroupSessionId.ifPresent(id -> topJson.addProperty("workgroupSession", id));
        m_dataSourceLuid.ifPresent(datasourceLuid -> topJson.addProperty("datasourceLuid", datasourceLuid));
        m_dataSourceName.ifPresent(datasourceName -> topJson.addProperty("datasourceName", datasourceName));
        // toMillis truncates, so a duration of 1.9 ms is written as 1.
        m_duration.ifPresent(duration -> topJson.addProperty("durationMs", duration.toMillis()));
        if (null != m_tags && !m_tags.isEmpty()) {
            JsonArray jsonTags = new JsonArray();
            // Sorting gives a stable tag order even though the HashSet has none.
            m_tags.stream().sorted().forEach(item -> jsonTags.add(item));
            topJson.add("tags", jsonTags);
        }

        // Only the class name and message go into the JSON. The stack trace is written only at
        // error level, through logger.error.
        m_exception.ifPresent(exception -> topJson.add("reason", getReason(exception)));

        return json;
    }

    /**
     * Builds a json object describing the exception's class and message.
     *
     * @param exception Current exception to be logged
     * @return Returns the json object with the exception name and description.
     */
    protected JsonObject getReason(Throwable exception) {
        JsonObject json = new JsonObject();
        json.addProperty("exception", exception.getClass().getName());
        json.addProperty("description", exception.getMessage());
        return json;
    }

    /**
     * Returns true if logging setting are set to log this level.
     *
     * @param logger Logger object which has the current information to determine logging capabilities.
     * @return Returns true if logging at this level is warranted, or false
     */
    protected boolean shouldLog(Logger logger) {
        if (isError()) {
            return logger.isErrorEnabled();
        }
        else {
            return logger.isInfoEnabled();
        }
    }

    /**
     * Returns true if logging setting are set to log this level.
     *
     * @param logger Logger object which has the current information to determine logging capabilities.
     * @return Returns true if logging at this level is warranted, or false
     */
    protected boolean shouldLogDebug(Logger logger) {
        if (isError()) {
            return logger.isErrorEnabled();
        }
        else {
            return logger.isDebugEnabled();
        }
    }

    protected boolean isError() {
        // Both conditions are required: an exception added without the error flag is logged at the
        // normal level.
        return m_atErrorLevel && m_exception.isPresent();
    }

    /**
     * Writes the message out at info level.
     *
     * @param logger Logger object which has the current information to determine logging capabilities target level.
     * @param message Message, which at this point, should be json that can be written out.
     */
    protected void writeMessage(Logger logger, String message) {
        logger.info(message);
    }

    /**
     * Writes the message out at debug level.
     *
     * @param logger Logger object which has the current information to determine logging capabilities target level.
     * @param message Message, which at this point, should be json that can be written out.
     */
    protected void writeDebugMessage(Logger logger, String message) {
        logger.debug(message);
    }

    /**
     * Writes the message and exception out at error level.
     *
     * @param logger Logger object which has the current information to determine logging capabilities target level.
     * @param message Message, which at this point, should be json that can be written out.
     * @param exception This Throwable exception is associated with an error level.
     */
    protected void writeMessageAndException(Logger logger, String message, Throwable exception) {
        logger.error(message, exception);
    }

    /**
     * Helper method to update tags.
     *
     * @param tag Tag name/group/id, which allows the creation of subsets of data.
     */
    protected void appendTagToSet(String tag) {
        // we only allocate the memory when tags are used.
        if (null == m_tags) {
            // Created on first use so that messages without tags allocate no set.
            m_tags = new HashSet<>();
        }

        // String concatenation turns a null tag into "#null" rather than throwing.
        m_tags.add("#" + tag);
    }
}
