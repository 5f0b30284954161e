/*
 * Answers the Thrift status query for this service by building a status whose process state comes
 * solely from the native API manager's licence check: active when licensed, unlicensed otherwise.
 */
package com.elverel.vqlweb.status;

import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceInstanceStatusBuilder;

import org.apache.thrift.TException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An implementation of the StatusService thrift service
 */
@Component
public final class VizqlServiceStatusHandler implements StatusService.Iface {
    private final IVizqlSessionService m_vizqlSessionService;
    private final INativeApiManager m_nativeApiManager;

    @Autowired
    public VizqlServiceStatusHandler(IVizqlSessionService vizqlSessionService,
                                     INativeApiManager nativeApiManager) {
        m_vizqlSessionService = vizqlSessionService;
        m_nativeApiManager = nativeApiManager;
    }

    /**
     * Synchronized on this handler, so concurrent status calls run one at a time.
     */
    @Override
    public synchronized ServiceInstanceStatus getStatus() throws TException {
        ServiceInstanceStatusBuilder statusBuilder =
                ServiceInstanceStatusBuilder.newInstance();

        // For example, if isLicensed() returns false, the reported state is UNLICENSED.
        ServiceProcessStatus state = m_nativeApiManager.isLicensed() ? ServiceProcessStatus.ACTIVE :
                ServiceProcessStatus.UNLICENSED;

        // Only the process status is set on the builder before it is built.
        return statusBuilder.withProcessStatus(state)
                .build();
    }
}
