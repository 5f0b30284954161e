package com.elverel.domain.containerservice.exception.quota;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

import javax.annotation.Nonnull;

/**
 * Exception thrown when user exceeds containers storage limit.
 *
 * Provides a constructor which takes in the status code value.
 * Provides a constructor which takes in the status code value and an additional message.
 * Provides a constructor which takes in the status code value, an additional message, and
 * an inner exception.
 */
public class ContainerStorageQuotaLimitExceededException extends TableauRuntimeException
{
    /**
     * The overage in bytes, as supplied by whoever throws this. It is set only in the
     * constructors, since the class has no setter.
     */
    private long m_overageInBytes;

    /**
     * Each constructor passes status info, message and cause to TableauRuntimeException first and
     * then records the overage. serverStatusInfo must not be null.
     */
    public ContainerStorageQuotaLimitExceededException(@Nonnull ServerStatusInfo serverStatusInfo, long overageInBytes)
    {
        super(serverStatusInfo);
        m_overageInBytes = overageInBytes;
    }

    public ContainerStorageQuotaLimitExceededException(String message, @Nonnull ServerStatusInfo serverStatusInfo, long overageInBytes)
    {
        super(message, serverStatusInfo);
        m_overageInBytes = overageInBytes;
    }

    public ContainerStorageQuotaLimitExceededException(String message, @Nonnull ServerStatusInfo serverStatusInfo, Throwable cause, long overageInBytes)
    {
        super(message, serverStatusInfo, cause);
        m_overageInBytes = overageInBytes;
    }

    public long getOverageInBytes() {
        return m_overageInBytes;
    }

}
