/*
 * Reports this service's health: UNLICENSED without a license, BUSY while the native API is still
 * starting, DOWN if it becomes uninitialized after once being ready or if resource allocation
 * fails, and ACTIVE otherwise.
 */
package com.elverel.dataserver.status;

import com.elverel.controller.dataserver.ResourceCounters;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceInstanceStatusBuilder;

import org.apache.thrift.TException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class DataServerServiceStatusHandler implements StatusService.Iface {
	private final INativeApiManager m_nativeApiManager;
	private final ResourceCounters m_resourceMonitor;
	/**
	 * Static, so it is shared across instances; it is set once the native API is first seen
	 * initialized and is never reset here.
	 */
	private static boolean s_isSteadyState = false;
  
	@Autowired
	public DataServerServiceStatusHandler(final INativeApiManager nativeApiManager, final ResourceCounters resourceCounter) {
		m_nativeApiManager = nativeApiManager;
		m_resourceMonitor = resourceCounter;
	}
	  
	@Override
	public synchronized ServiceInstanceStatus getStatus() throws TException {
		final ServiceInstanceStatusBuilder statusBuilder = ServiceInstanceStatusBuilder.newInstance();
    // ACTIVE is set first and is left in place only when no branch below sets another status.
    statusBuilder.withProcessStatus(ServiceProcessStatus.ACTIVE);
		if (!m_nativeApiManager.isLicensed()) {
			statusBuilder.withProcessStatus(ServiceProcessStatus.UNLICENSED);
		} else if (!m_nativeApiManager.isInitialized()) {
			// Before steady state, an uninitialized API is taken as still starting up (BUSY);
			// after it, the same condition means DOWN.
			if (s_isSteadyState) {
				statusBuilder.withProcessStatus(ServiceProcessStatus.DOWN);
			} else {
				statusBuilder.withProcessStatus(ServiceProcessStatus.BUSY);
			}
		} else {
			if (s_isSteadyState == false) {
				s_isSteadyState = true;
			}
			try {                
				// The allocation attempt acts as a probe, and any exception it throws marks the
				// service DOWN.
				m_resourceMonitor.attemptToAllocateResources();
			} catch (Exception e) {
				statusBuilder.withProcessStatus(ServiceProcessStatus.DOWN);
			}
		}
		return statusBuilder.build();
	}
}
