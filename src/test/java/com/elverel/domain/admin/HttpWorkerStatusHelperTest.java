/*
 * Checks that a Vizportal worker is reported Down when service discovery finds the worker's own
 * service but nothing else. It hands VizportalWorkerStatusHelper a discovery stub and an identity
 * proxy, then reads the status it returns.
 */
package com.elverel.domain.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The status of an HTTP worker is asked of the gateways; with none registered (the gateway restarting) the worker
 * can't be reached, so it is reported Down.
 */
class HttpWorkerStatusHelperTest {

    @Test
    void reportsDownWhenNoGatewayIsRegistered() throws Exception {
        final ServiceDiscoveryClient discovery = new ServiceDiscoveryClient() {
            @Override
            public List<ServiceInstanceInfo> findInstances(String serviceName) {
                // Only the name "vizportal" yields an instance: node1 with status port 8850, the
                // same host and port as the worker below. Every other service name gets an empty
                // list.
                return "vizportal".equals(serviceName) ? List.of(new ServiceInstanceInfo.Builder().id("vizportal_0")
                    .service("vizportal").host("node1").port(StandardPort.STATUS, 8850).build()) : Collections.emptyList();
            }
        };
        // Every call on the identity proxy answers its first argument unchanged, so any identity
        // asked for comes back as given.
        final IWorkerIdentityService identity = (IWorkerIdentityService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IWorkerIdentityService.class}, (proxy, method, args) -> args[0]);
        final WorkerProcessInfo worker = new WorkerProcessInfo(IWorkerProcessInfo.Type.VIZPORTAL, "node1", 8850, true, true, false);
        // Down is expected even though the worker's own instance is registered in discovery.
        assertEquals(IWorkerProcessStatus.Status.Down,
            new VizportalWorkerStatusHelper(null, identity, discovery).getWorkerProcessStatus(worker).getStatus());
    }
}
