/*
 * Reports this service instance's process status through the Thrift StatusService interface,
 * combining the licensing state from the native API manager with whether the background job runner
 * has a job in progress. getStatus starts from ACTIVE. It overrides that with UNLICENSED when the
 * product is not licensed, or with BUSY when a current job id exists.
 */
package com.elverel.backgrounder.status;

import com.elverel.backgrounder.runner.BackgroundJobRunner;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceInstanceStatusBuilder;

import org.apache.thrift.TException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class BackgrounderServiceStatusHandler implements StatusService.Iface {

    private final BackgroundJobRunner m_backgroundJobRunner;
    private final INativeApiManager m_nativeApiManager;


    @Autowired
    public BackgrounderServiceStatusHandler(BackgroundJobRunner jobRunner, INativeApiManager nativeApiManager) {
        m_backgroundJobRunner = jobRunner;
        m_nativeApiManager = nativeApiManager;
    }

    public synchronized ServiceInstanceStatus getStatus() throws TException {

        ServiceInstanceStatusBuilder statusBuilder = ServiceInstanceStatusBuilder.newInstance();
        statusBuilder.withProcessStatus(ServiceProcessStatus.ACTIVE);

        // Set processState as BUSY when it is executing a job
        if (m_nativeApiManager.isLicensed()) {
            // A null job id means no job is running, so the ACTIVE status set earlier stands.
            if (m_backgroundJobRunner.getCurrentJobId() != null) {
                statusBuilder.withProcessStatus(ServiceProcessStatus.BUSY);
            }
        } else {
            // An unlicensed state wins over any running job, since the job runner is not consulted
            // in this branch.
            statusBuilder.withProcessStatus(ServiceProcessStatus.UNLICENSED);
        }

        return statusBuilder.build();
    }

}
