package com.elverel.service.status;

import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;

/**
 * Turns a license service probe into a service status: DOWN when the process does not run, ACTIVE
 * when lmstat reports the license server up, STATUS_UNAVAILABLE when lmstat fails, else DEGRADED.
 */
public class LicenseStatusFactory extends StatusFactoryBase implements IStatusFactory<LicenseStatusContext, ServiceInstanceStatus>
{
    @Override
    public ServiceInstanceStatus createStatus(LicenseStatusContext context, Exception exception)
    {
        ServiceInstanceStatusBuilder builder = ServiceInstanceStatusBuilder.newInstance().withCurrentTimestamp();
        if (exception != null)
        {
            logError("License service status query failed", exception);
            return builder.withProcessStatus(context.isRunning() ? ServiceProcessStatus.STATUS_UNAVAILABLE : ServiceProcessStatus.DOWN)
                .withDetailMessage(String.valueOf(exception.getMessage()))
                .build();
        }
        if (!context.isRunning())
        {
            return builder.withProcessStatus(ServiceProcessStatus.DOWN).build();
        }
        if (!context.isServerUp())
        {
            getLogger().warn("lmstat does not report the license server up");
            return builder.withProcessStatus(ServiceProcessStatus.DEGRADED).build();
        }
        return builder.withProcessStatus(ServiceProcessStatus.ACTIVE).build();
    }
}
