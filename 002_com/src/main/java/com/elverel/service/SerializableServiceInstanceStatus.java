/*
 * Flattens a ServiceInstanceStatus into an immutable JSON value. The details' message and code
 * become top-level fields, and the microservice map is copied. It also adds the agent's deployment
 * state, configuration time and error message. toServiceStatus rebuilds a plain status from these
 * fields. Jackson writes through the getters, leaving out null fields, and reads through the
 * package-private creator. equals is equivalent plus an equal timestamp, so equivalent is the
 * comparison to use when only the content matters. Ordering uses just name and version.
 */
package com.elverel.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The JSON form of a {@link ServiceInstanceStatus}, with what the agent knows besides: the
 * instance's deployment state, the time of the configuration it runs with and the last error.
 * Ordered by instance name, then version.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SerializableServiceInstanceStatus implements Comparable<SerializableServiceInstanceStatus> {
    /**
     * Puts null before any string, so statuses read from JSON without a name or version sort first
     * instead of throwing.
     */
    private static final Comparator<String> NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());
    /**
     * Only name and version are compared. Two statuses of "vizportal_0" version "1" with different
     * process states therefore compare as 0 even though equals tells them apart.
     */
    private static final Comparator<SerializableServiceInstanceStatus> ORDER =
            Comparator.comparing(SerializableServiceInstanceStatus::getName, NULLS_FIRST)
                    .thenComparing(SerializableServiceInstanceStatus::getVersion, NULLS_FIRST);

    private final String m_name;
    private final String m_version;
    private final ServiceProcessStatus m_processStatus;
    private final String m_message;
    private final String m_code;
    /**
     * May be null when the source status or the JSON has no microservices. The public constructor
     * copies into a LinkedHashMap, keeping the source's iteration order; the JSON creator stores
     * the map it is given as is.
     */
    private final Map<String, ServiceProcessStatus> m_microservices;
    private final long m_timestampUtc;
    private final CurrentDeploymentState m_currentDeploymentState;
    /**
     * Stays 0 when made by the one-argument constructor. Being a primitive, it is still written to
     * JSON as 0, while the null fields are left out.
     */
    private final long m_configurationMTime;
    private final String m_errorMessage;

    public SerializableServiceInstanceStatus(ServiceInstanceStatus status) {
        this(status, null, 0L, null);
    }

    public SerializableServiceInstanceStatus(ServiceInstanceStatus status,
                                             CurrentDeploymentState currentDeploymentState,
                                             long configurationMTime) {
        this(status, currentDeploymentState, configurationMTime, null);
    }

    public SerializableServiceInstanceStatus(ServiceInstanceStatus status,
                                             CurrentDeploymentState currentDeploymentState,
                                             long configurationMTime,
                                             String errorMessage) {
        Preconditions.checkNotNull(status, "status");
        m_name = status.getInstanceName();
        m_version = status.getVersion();
        m_processStatus = status.getProcessStatus();
        // Message and code are read only when details exist. toServiceStatus creates details again
        // only if one of them is non-null, so details with both null come back as no details at
        // all.
        m_message = status.getDetails() == null ? null : status.getDetails().getMessage();
        m_code = status.getDetails() == null ? null : status.getDetails().getCode();
        m_microservices = status.getMicroservices() == null ? null : new LinkedHashMap<>(status.getMicroservices());
        m_timestampUtc = status.getTimestampUtc();
        m_currentDeploymentState = currentDeploymentState;
        m_configurationMTime = configurationMTime;
        m_errorMessage = errorMessage;
    }

    /**
     * Used by Jackson; unlike the public constructors it checks nothing and accepts a null name,
     * version or status.
     */
    @JsonCreator
    SerializableServiceInstanceStatus(@JsonProperty("name") String name,
                                      @JsonProperty("version") String version,
                                      @JsonProperty("processStatus") ServiceProcessStatus processStatus,
                                      @JsonProperty("message") String message,
                                      @JsonProperty("code") String code,
                                      @JsonProperty("microservices") Map<String, ServiceProcessStatus> microservices,
                                      @JsonProperty("timestampUtc") long timestampUtc,
                                      @JsonProperty("currentDeploymentState") CurrentDeploymentState currentDeploymentState,
                                      @JsonProperty("configurationMTime") long configurationMTime,
                                      @JsonProperty("errorMessage") String errorMessage) {
        m_name = name;
        m_version = version;
        m_processStatus = processStatus;
        m_message = message;
        m_code = code;
        m_microservices = microservices;
        m_timestampUtc = timestampUtc;
        m_currentDeploymentState = currentDeploymentState;
        m_configurationMTime = configurationMTime;
        m_errorMessage = errorMessage;
    }

    /** The status this was made from. */
    public ServiceInstanceStatus toServiceStatus() {
        ServiceInstanceStatus status = new ServiceInstanceStatus();
        status.setInstanceName(m_name);
        status.setVersion(m_version);
        status.setProcessStatus(m_processStatus);
        // Example: message null and code "E1" still produce details, with a null message and code
        // "E1".
        if (m_message != null || m_code != null) {
            ServiceInstanceStatusDetails details = new ServiceInstanceStatusDetails();
            details.setMessage(m_message);
            details.setCode(m_code);
            status.setDetails(details);
        }
        if (m_microservices != null) {
            // Copies again so the rebuilt status never shares a map with this immutable value.
            status.setMicroservices(new LinkedHashMap<>(m_microservices));
        }
        status.setTimestampUtc(m_timestampUtc);
        return status;
    }

    /** The instance name, {@code <baseName>_<instanceId>}. */
    @JsonProperty("name")
    public String getName() {
        return m_name;
    }

    @JsonProperty("version")
    public String getVersion() {
        return m_version;
    }

    @JsonProperty("processStatus")
    public ServiceProcessStatus getProcessStatus() {
        return m_processStatus;
    }

    @JsonProperty("message")
    public String getMessage() {
        return m_message;
    }

    @JsonProperty("code")
    public String getCode() {
        return m_code;
    }

    @JsonProperty("microservices")
    public Map<String, ServiceProcessStatus> getMicroservices() {
        return m_microservices;
    }

    @JsonProperty("timestampUtc")
    public long getTimestampUtc() {
        return m_timestampUtc;
    }

    @JsonProperty("currentDeploymentState")
    public CurrentDeploymentState getCurrentDeploymentState() {
        return m_currentDeploymentState;
    }

    @JsonProperty("configurationMTime")
    public long getConfigurationMTime() {
        return m_configurationMTime;
    }

    @JsonProperty("errorMessage")
    public String getErrorMessage() {
        return m_errorMessage;
    }

    /** Whether both say the same, leaving out when the status was taken. */
    @JsonIgnore
    public boolean equivalent(SerializableServiceInstanceStatus other) {
        // Compares every field except m_timestampUtc, so two snapshots of an unchanged instance
        // taken at different times are equivalent.
        return other != null
                && Objects.equals(m_name, other.m_name)
                && Objects.equals(m_version, other.m_version)
                && m_processStatus == other.m_processStatus
                && Objects.equals(m_message, other.m_message)
                && Objects.equals(m_code, other.m_code)
                && Objects.equals(m_microservices, other.m_microservices)
                && m_currentDeploymentState == other.m_currentDeploymentState
                && m_configurationMTime == other.m_configurationMTime
                && Objects.equals(m_errorMessage, other.m_errorMessage);
    }

    @Override
    public int compareTo(SerializableServiceInstanceStatus other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SerializableServiceInstanceStatus)) {
            return false;
        }
        SerializableServiceInstanceStatus other = (SerializableServiceInstanceStatus) obj;
        // Equal objects therefore match in every field, including the timestamp.
        return equivalent(other) && m_timestampUtc == other.m_timestampUtc;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, so equal objects always hash alike.
        // Statuses that differ only in message, code, microservices, timestamp or error simply
        // share a hash.
        return Objects.hash(m_name, m_version, m_processStatus, m_currentDeploymentState, m_configurationMTime);
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example "vizportal_0.1: null". The deployment state is
        // added only when present.
        return m_name + "." + m_version + ": " + m_processStatus
                + (m_currentDeploymentState == null ? "" : " (" + m_currentDeploymentState + ")");
    }
}
