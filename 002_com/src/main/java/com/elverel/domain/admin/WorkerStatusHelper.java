package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.admin.IWorkerProcessInfo.Type;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for per-type status helpers: finds instances of getType()'s service and turns them into
 * process infos whose hosts are non-local names.
 */
abstract class WorkerStatusHelper {
    /**
     * getClass() names the logger after the concrete subclass, not this base.
     */
    final protected Logger m_logger = LoggerFactory.getLogger(getClass());
    final protected IAppConfig m_app;
    final protected IWorkerIdentityService m_workerIdentityService;

    protected final ServiceDiscoveryClient m_discoveryClient;

    protected abstract Type getType();

    public abstract IWorkerProcessStatus getWorkerProcessStatus(IWorkerProcessInfo processInfo) throws Exception;

    /**
     * Adds no headers by default; subclasses may override this.
     */
    public Map<String, String> getRequestHeader() {
        return Collections.emptyMap();
    }

    protected WorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerSupportService, ServiceDiscoveryClient discoveryClient) {
        m_app = app;
        m_workerIdentityService = workerSupportService;
        m_discoveryClient = discoveryClient;
    }

    /**
     * Returns the worker process info object for the given parameters.
     *
     * @throws com.elverel.domain.exceptions.InvalidParameterException if there is no matching worker process info. The
     *             method will also log all worker process infos known by the status service.
     */
    public IWorkerProcessInfo validateAndGetWorkerProcessInfo(String host, int port) {
        // Hosts in this list are already non-local names, so callers must pass that form; host and
        // port must both match exactly.
        List<IWorkerProcessInfo> workerProcessInfos = getWorkerProcessInfoList();
        for (IWorkerProcessInfo workerProcessInfo : workerProcessInfos) {
            if (host.equals(workerProcessInfo.getHost()) && port == workerProcessInfo.getPort()) {
                return workerProcessInfo;
            }
        }
        // With an empty list nothing is logged before the exception.
        for (IWorkerProcessInfo workerProcessInfo : workerProcessInfos) {
            m_logger.error ("Invalid status request. Listing all known process infos:");
            m_logger.error(String.format("type:%s host:%s port:%d active:%b", workerProcessInfo.getType().toString(), workerProcessInfo.getHost(),
                workerProcessInfo.getPort(), workerProcessInfo.getIsActive()));
        }

        throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, String.format(
                "Invalid status request of type:'%s' host:'%s' port:'%d'", getType().toString(), host, port));
    }

    public List<IWorkerProcessInfo> getWorkerProcessInfoList() {
        // Each discovered instance is reported by its STATUS port and marked active, not preferred
        // and not external.
        List<ServiceInstanceInfo> instances = m_discoveryClient.findInstances(getType().serviceName());

        return instances.stream()
            .map(instance -> newWorkerProcessInfo(getType(), instance.getHost(), instance.getPort(StandardPort.STATUS), false))
            .collect(Collectors.toList());
    }

    /**
     * Creates a new worker process info for the given parameters. This is just a simple helper
     * that marks the worker as active and not preferred.
     */
    protected IWorkerProcessInfo newWorkerProcessInfo(Type type, String host, int port, boolean isExternal) {
        return newWorkerProcessInfo(type, host, port, true, false, isExternal);
    }

    /**
     * Creates a new worker process info for the given parameters.
     */
    protected IWorkerProcessInfo newWorkerProcessInfo(Type type, String host, int port, boolean isActive, boolean isPreferred, boolean isExternal) {
        // Hosts are normalised here, and both the lookup by host and port and the cluster
        // controller match compare against this form.
        String dnsName = m_workerIdentityService.getNonLocalName(host);
        return new WorkerProcessInfo(type, dnsName, port, isActive, isPreferred, isExternal);
    }

    /**
     * Returns the cluster controller with the same host as the worker
     */
    protected ServiceInstanceInfo findMatchingClusterController(IWorkerProcessInfo worker) {
        // Only the host decides the match; controller ports are ignored.
        List<ServiceInstanceInfo> instances = m_discoveryClient.findInstances(Type.CLUSTERCONTROLLER.serviceName());

        // Match just the host
        for (ServiceInstanceInfo instance : instances) {
            String nonLocalName = m_workerIdentityService.getNonLocalName(instance.getHost());
            // The controller host is normalised the same way before comparing, and the first match
            // wins.
            if (nonLocalName.equals(worker.getHost())) {
                return instance;
            }
        }

        // Null when no controller shares the worker's host, so callers must check for it.
        return null;
    }

}
