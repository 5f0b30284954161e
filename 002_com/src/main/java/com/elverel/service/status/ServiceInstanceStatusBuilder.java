/*
 * Assembles ServiceInstanceStatus values through chained setter calls and converts them to and
 * from JSON. Each with method writes straight into one target object held since construction, so
 * calls can come in any order and a later call overwrites an earlier one. build then passes that
 * target to a ServiceInstanceStatus constructor and fills in a timestamp if none was set. The
 * static fromJson and toJson methods go through SerializableServiceInstanceStatus and need no
 * builder.
 */
package com.elverel.service.status;

import com.google.common.base.Preconditions;
import com.elverel.json.Json;
import com.elverel.service.SerializableServiceInstanceStatus;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceInstanceStatusDetails;
import com.elverel.service.ServiceProcessStatus;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * Builder that will allow us to construct the ServiceInstanceStatus object.
 */
public final class ServiceInstanceStatusBuilder
{
    /**
     * Holds every value set by the with methods; detail fields live in a nested object created on
     * first use by getDetails.
     */
    private ServiceInstanceStatus m_target;

    private ServiceInstanceStatusBuilder(ServiceInstanceStatus status)
    {
        Preconditions.checkNotNull(status);
        m_target = status;
    }

    public static ServiceInstanceStatusBuilder newInstance()
    {
        // Starts from a freshly constructed status, so any field never set keeps that
        // constructor's default.
        return new ServiceInstanceStatusBuilder(new ServiceInstanceStatus());
    }

    public static ServiceInstanceStatus fromJson(String serializedStatus)
    {
        Preconditions.checkNotNull(serializedStatus);
        // Parsing goes through the serializable form, which toServiceStatus turns into the status
        // that is returned.
        SerializableServiceInstanceStatus serializableStatus = Json.readValue(serializedStatus, SerializableServiceInstanceStatus.class);
        ServiceInstanceStatus status = serializableStatus.toServiceStatus();
        return status;
    }

    public static String toJson(ServiceInstanceStatus status)
    {
        Preconditions.checkNotNull(status);
        SerializableServiceInstanceStatus serializableStatus = new SerializableServiceInstanceStatus(status);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Json.writePrettyValue(out, serializableStatus);
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    public ServiceInstanceStatus build()
    {
        ServiceInstanceStatus instance = new ServiceInstanceStatus(m_target);

        // A zero timestamp counts as unset: if neither withTimestamp nor withCurrentTimestamp was
        // called, the result is stamped with the current epoch milliseconds at build time.
        if (instance.getTimestampUtc() == 0L)
        {
            instance.setTimestampUtc(System.currentTimeMillis()); // Make sure to default a timestamp (UTC).
        }

        return instance;
    }

    public ServiceInstanceStatusBuilder withInstanceName(String name)
    {
        m_target.setInstanceName(name);
        return this;
    }

    public ServiceInstanceStatusBuilder withProcessStatus(ServiceProcessStatus reportedState)
    {
        m_target.setProcessStatus(reportedState);
        return this;
    }

    public ServiceInstanceStatusBuilder withDetailMessage(String message)
    {
        ServiceInstanceStatusDetails details = getDetails();
        details.setMessage(message);
        return this;
    }

    public ServiceInstanceStatusBuilder withDetailCode(String code)
    {
        ServiceInstanceStatusDetails details = getDetails();
        details.setCode(code);
        return this;
    }

    public ServiceInstanceStatusBuilder withMicroservices(Map<String, ServiceProcessStatus> microservices)
    {
        m_target.setMicroservices(microservices);
        return this;
    }

    public ServiceInstanceStatusBuilder withVersion(String version)
    {
        m_target.setVersion(version);
        return this;
    }

    public ServiceInstanceStatusBuilder withTimestamp(DateTime timestamp)
    {
        Preconditions.checkNotNull(timestamp);
        // Stores the instant as epoch milliseconds; a DateTime at exactly the epoch gives 0, which
        // build later replaces with the current time.
        m_target.setTimestampUtc(timestamp.getMillis());
        return this;
    }

    public ServiceInstanceStatusBuilder withCurrentTimestamp()
    {
        m_target.setTimestampUtc(System.currentTimeMillis());
        return this;
    }

    /**
     * Creates the details object only when a detail message or code is first set, so both of those
     * setters write into the same object.
     */
    private ServiceInstanceStatusDetails getDetails()
    {
        if (m_target.getDetails() == null)
        {
            m_target.setDetails(new ServiceInstanceStatusDetails());
        }
        return m_target.getDetails();
    }
}
