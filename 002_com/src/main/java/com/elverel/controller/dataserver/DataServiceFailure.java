package com.elverel.controller.dataserver;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.slf4j.MDC;

/**
 * Describes a DataService execution error. <br>
 * <br>
 * Besides the status information, it carries ancillary information that identifies important parts <br>
 * of the connection information from which the error resulted from. Note that to protect <br>
 * against "leakage" of sensitive information during error processing, attached data has a <br>
 * sensitivity distinction, which must be provided during assignment.
 */
public class DataServiceFailure extends Exception {
    public static final int DEFAULTRESPONSECODE = 500;

    public static final String DEFAULTEXCEPTIONTYPEID = "Unknown";

    /**
     * Null means no override, and getHttpResponseCode then falls back to the status info.
     */
    private Integer m_httpCodeOverride;

    private String m_exceptionTypeId;

    private String m_dataSessionId;

    private String m_requestId;

    private String m_siteLuid;

    private String m_siteName;

    private String m_userLuid;

    private String m_userName;

    private ServerStatusInfo m_srvStatInfo;

    /**
     * @description
     * DataSensitivityLevel provides a 'totally ordered' sort of pseudo-enum indicating the
     * level of protection that a set of data warrants. The main use of this facility is to allow
     * for specific client-semantic units for data retainment.
     *
     * Most levels indicate some allowable degree of exposure, up to the point of non-retainer.
     *
     */
    public enum DataSensitivityLevel {

        /**
         * Denotes 'everything is allowed for the data' - the data may be placed onto any user facing
         * communications (such as server responses) or logs.
         */
        Unrestricted,

        /**
         *
         * Denotes that the data is ok for client visibility, but logs should give concern to the data.
         */
        ClientSafe,

        /**
         * Denotes that the data should not be visible to the client, but can be contained in
         * logs
         */
        LogSafe,

        /**
         * Denotes that the data should not be released anywhere, but can be kept as long as visibility
         * is controlled.
         */
        Restricted,

        /** Denotes that the data should not be retained */
        Unretainable,

        /** Used as a sentinel for query - not a viable assignable role */
        Undefined;

        /** A DataSensitivityLevel can be used for logging work */
        public boolean canLog() {
            // These checks compare declaration order, so reordering the constants changes every
            // check. Unrestricted, ClientSafe and LogSafe can be logged; Restricted and the levels
            // after it cannot.
            return this.compareTo(LogSafe) <= 0;
        }

        /**
         * A DataSensitivityLevel can be used for client responses (such as server Response
         * body text, but **NOT** headers)
         */
        public boolean canRespondWith() {
            // Only Unrestricted and ClientSafe pass this check.
            return this.compareTo(ClientSafe) <= 0;
        }

        /** A DataSensitivityLevel can be retained at least ephemerally (i.e. in a variable instance) */
        public boolean canRetain() {
            // Every level except Unretainable and Undefined passes, so Undefined data is never
            // stored either.
            return this.compareTo(Unretainable) < 0;
        }
    }

    // A data value paired with its sensitivity level
    static class DataPropValue {

        private final String m_value;

        private final DataSensitivityLevel m_sensitivityLevel;

        public DataPropValue(String value, DataSensitivityLevel sensitivityLevel) {
            this.m_value = value;
            this.m_sensitivityLevel = sensitivityLevel;
        }

        public String getValue() {
            return this.m_value;
        }

        public DataSensitivityLevel getSensitivityLevel() {
            return this.m_sensitivityLevel;
        }

    }

    // Immutable key/value pair exposing a data entry without its sensitivity level
    static class KeyValuePropertyPair implements Entry<String, String> {

        private final String m_key;

        private final String m_val;

        public KeyValuePropertyPair(String key, String val) {
            this.m_key = key;
            this.m_val = val;
        }

        /**
         * This drops the sensitivity level, so callers filter before mapping.
         */
        public static Entry<String, String> mapFromAnnotatedPair(Entry<String, DataPropValue> pair) {
            return new KeyValuePropertyPair(pair.getKey(), pair.getValue().getValue());
        }

        @Override
        public String getKey() {
            return this.m_key;
        }

        @Override
        public String getValue() {
            return this.m_val;
        }

        @Override
        public String setValue(String value) {
            throw new UnsupportedOperationException("KeyValuePropertyPair is Immutable.");
        }
    }

    /**
     * TreeMap keeps entries sorted by key, so the loggable and client-ready sets iterate in key
     * order. It also rejects null keys, which setData checks first.
     */
    private Map<String, DataPropValue> m_dataProps = new TreeMap<String, DataPropValue>();

    /**
     * A null type ID becomes DEFAULTEXCEPTIONTYPEID.
     */
    private void commonConstructorHelper(String exceptionTypeId, Integer httpCodeOverride, String message,
            @Nonnull ServerStatusInfo srvStatInfo) {
        if (exceptionTypeId == null) {
            exceptionTypeId = DEFAULTEXCEPTIONTYPEID;
        }

        this.m_exceptionTypeId = exceptionTypeId;
        this.m_httpCodeOverride = httpCodeOverride;
        this.m_srvStatInfo = srvStatInfo;
        // Identity fields come from this thread's MDC at construction time. There are no setters
        // for them, so they cannot be changed later.
        updateFromMDC();
    }

    public DataServiceFailure(String exceptionTypeId, int httpCodeOverride, String message,
            @Nonnull ServerStatusInfo srvStatInfo) {
        super(message);
        // The int form always sets an override, so getHttpResponseCode ignores the status info's
        // code for instances built this way.
        commonConstructorHelper(exceptionTypeId, new Integer(httpCodeOverride), message, srvStatInfo);
    }

    public DataServiceFailure(String exceptionTypeId, int httpCodeOverride, String message,
            @Nonnull ServerStatusInfo srvStatInfo, Throwable cause) {
        super(message, cause);
        commonConstructorHelper(exceptionTypeId, new Integer(httpCodeOverride), message, srvStatInfo);
    }

    public DataServiceFailure(String exceptionTypeId, String message, @Nonnull ServerStatusInfo srvStatInfo) {
        super(message);
        commonConstructorHelper(exceptionTypeId, null /* httpCodeOverride */, message, srvStatInfo);
    }

    public DataServiceFailure(String exceptionTypeId, String message, @Nonnull ServerStatusInfo srvStatInfo,
            Throwable cause) {
        super(message, cause);
        commonConstructorHelper(exceptionTypeId, null /* httpCodeOverride */, message, srvStatInfo);
    }

    private void updateFromMDC() {
        // Always grab the current MDC values as our default
        this.m_userLuid = MDC.get("userLuid");
        this.m_userName = MDC.get("userName");
        this.m_siteLuid = MDC.get("siteLuid");
        this.m_siteName = MDC.get("siteName");
        this.m_requestId = MDC.get("requestId");
        this.m_dataSessionId = MDC.get("datasessionid");
    }

    /**
     * Extract the HTTP response code to associate with this error. The override code is used if one was
     * given; otherwise the code comes from the server status info.
     */
    public int getHttpResponseCode() {
        // Example: constructed with 404, this returns 404 whatever the status info says.
        // Constructed without an override, it returns srvStatInfo.getHttpStatusCode().
        if (this.m_httpCodeOverride != null) {
            return this.m_httpCodeOverride.intValue();
        }
        // srvStatInfo must be non-null; if it is null, this call throws NullPointerException.
        return this.m_srvStatInfo.getHttpStatusCode();
    }

    /** Utility method to acquire the category of status code from the server status info */
    public TableauStatusCode getStatusCode() {
        return this.m_srvStatInfo.getTableauStatusCode();
    }

    /** Utility method to acquire the error-id from the server status info */
    public TableauErrorCode getTableauError() {
        return this.m_srvStatInfo.getTableauErrorCode();
    }

    /** Utility method to acquire the error-srctype from the server status info */
    public TableauErrorSource getErrorSrc() {
        return this.m_srvStatInfo.getTableauErrorSource();
    }

    /** The Type Identifier for the error encountered. */
    public String getTypeId() {
        return this.m_exceptionTypeId;
    }

    /**
     * Follows the same null rule as construction, so getTypeId never returns null.
     */
    protected void setTypeId(String exceptionTypeId) {
        if (exceptionTypeId == null) {
            exceptionTypeId = DEFAULTEXCEPTIONTYPEID;
        }

        this.m_exceptionTypeId = exceptionTypeId;
    }

    /** The data session ID in which the failure occurred. */
    public String getDataSessionId() {
        return this.m_dataSessionId;
    }

    /** The RequestId that triggered the failed response. */
    public String getRequestId() {
        return this.m_requestId;
    }

    /** The LUID of the site in which the result/comparable event failure occurred. */
    public String getSiteLuid() {
        return this.m_siteLuid;
    }

    /** The name of the site in which the result/comparable event failure occurred. */
    public String getSiteName() {
        return this.m_siteName;
    }

    /** The LUID of the user for the data session in which the result/comparable event failure occurred. */
    public String getUserLuid() {
        return this.m_userLuid;
    }

    /** The name of the user for the data session in which the result/comparable event failure occurred. */
    public String getUserName() {
        return this.m_userName;
    }

    // 'Ancillary' Data-manipulation routines

    public DataServiceFailure setData(String key, String val, DataSensitivityLevel sensitivity) {
        // A null key or value is rejected, and a null sensitivity throws NullPointerException at
        // canRetain. Unretainable or Undefined data is dropped silently without an error. A
        // repeated key replaces the earlier value and level.
        if (key == null) {
            throw new IllegalArgumentException("key must not be null");
        }
        if (val == null) {
            throw new IllegalArgumentException("val must not be null");
        }

        if (sensitivity.canRetain()) {
            this.m_dataProps.put(key, new DataPropValue(val, sensitivity));
        }
        return this;
    }

    /**
     * This data is logged but never included in getClientReadyData.
     */
    public DataServiceFailure setLogSafeData(String key, String val) {
        return setData(key, val, DataSensitivityLevel.LogSafe);
    }

    /**
     * This data appears in both the client-ready set and the loggable set.
     */
    public DataServiceFailure setClientSafeData(String key, String val) {
        return setData(key, val, DataSensitivityLevel.ClientSafe);
    }

    public String getDataValue(String key) {
        DataPropValue taggedVal = this.m_dataProps.get(key);
        return taggedVal == null ? null : taggedVal.getValue();
    }

    public DataSensitivityLevel getDataSensitivityLevel(String key) {
        DataPropValue taggedVal = this.m_dataProps.get(key);
        // Undefined is also returned for absent keys, including data that was dropped as
        // unretainable.
        return taggedVal == null ? DataSensitivityLevel.Undefined : taggedVal.getSensitivityLevel();
    }

    private Iterable<Entry<String, String>> getFilteredDataSet(
            Predicate<Entry<String, DataPropValue>> pred) {
        Stream<Entry<String, String>> setStream =
                this.m_dataProps.entrySet().stream().filter(pred).map(
                        (Entry<String, DataPropValue> pair) -> KeyValuePropertyPair.mapFromAnnotatedPair(pair));

        // The Iterable wraps one stream, so it can be iterated only once; a second iterator() call
        // throws IllegalStateException. Filtering runs lazily when iteration starts.
        return setStream::iterator;
    }

    /**
     * An enumeration of key-value pairs for any Data set the is deemed to be suitable for logging
     */
    public Iterable<Entry<String, String>> getLoggableData() {
        return getFilteredDataSet((entry) -> entry.getValue().getSensitivityLevel().canLog());
    }

    /**
     * An enumeration of key-value pairs for any Data set the is deemed to be suitable for sending out to client
     * output
     */
    public Iterable<Entry<String, String>> getClientReadyData() {
        return getFilteredDataSet((entry) -> entry.getValue().getSensitivityLevel().canRespondWith());
    }
}
