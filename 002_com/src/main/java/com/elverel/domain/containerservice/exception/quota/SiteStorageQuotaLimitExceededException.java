package com.elverel.domain.containerservice.exception.quota;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

import javax.annotation.Nonnull;

/**
 * Exception thrown when the user exceeds the site storage limit
 *
 * Provides a constructor which takes in the status code value.
 * Provides a constructor which takes in the status code value and an additional message.
 * Provides a constructor which takes in the status code value, an additional message, and
 * an inner exception.
 */
public class SiteStorageQuotaLimitExceededException extends TableauRuntimeException
{
    /**
     * The overage in bytes against the site limit, as supplied by whoever throws this. It is set
     * only in the constructors.
     */
    private long m_overageInBytes;

    /**
     * Each constructor passes status info, message and cause to TableauRuntimeException first and
     * then records the overage. serverStatusInfo must not be null.
     */
    public SiteStorageQuotaLimitExceededException(@Nonnull ServerStatusInfo serverStatusInfo, long overageInBytes)
    {
        super(serverStatusInfo);
        m_overageInBytes = overageInBytes;
    }

    public SiteStorageQuotaLimitExceededException(String message, @Nonnull ServerStatusInfo serverStatusInfo, long overageInBytes)
    {
        super(message, serverStatusInfo);
        m_overageInBytes = overageInBytes;
    }

    public SiteStorageQuotaLimitExceededException(String message, @Nonnull ServerStatusInfo serverStatusInfo, Throwable cause, long overageInBytes)
    {
        super(message, serverStatusInfo, cause);
        m_overageInBytes = overageInBytes;
    }

    public long getOverageInBytes() {
        return m_overageInBytes;
    }
}
