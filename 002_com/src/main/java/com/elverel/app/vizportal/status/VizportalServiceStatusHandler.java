/*
 * Reports this service's process status over the Thrift status interface. The status is UNLICENSED
 * when the native API manager says it is not licensed and ACTIVE otherwise.
 */
package com.elverel.app.vizportal.status;

import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceInstanceStatusBuilder;

import org.apache.thrift.TException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service for managing service status.
 */
@Component
public final class VizportalServiceStatusHandler implements StatusService.Iface {
    private final INativeApiManager m_nativeApiManager;

    /**
     * @param nativeApiLifecycle How this service gets the currently activated status.
     */
    @Autowired
    public VizportalServiceStatusHandler(INativeApiManager nativeApiLifecycle) {
        this.m_nativeApiManager = nativeApiLifecycle;
    }

    @Override
    public synchronized ServiceInstanceStatus getStatus() throws TException {
        ServiceInstanceStatusBuilder statusBuilder = ServiceInstanceStatusBuilder.newInstance();
        ServiceProcessStatus status = !m_nativeApiManager.isLicensed() ? ServiceProcessStatus.UNLICENSED : ServiceProcessStatus.ACTIVE;
        return statusBuilder
            .withProcessStatus(status)
            .build();
    }
}
