/*
 * Specializes the HTTP worker status helper for the VIZQLSERVER process type, returning that type
 * and the status key "vqlweb" from the two overridden hooks.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.admin.IWorkerProcessInfo.Type;
import com.elverel.service.discovery.ServiceDiscoveryClient;

class VizqlserverWorkerStatusHelper extends HttpWorkerStatusHelper {
    public VizqlserverWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient) {
        super(app, workerIdentityService, discoveryClient);
    }

    @Override
    protected Type getType() {
        return Type.VIZQLSERVER;
    }

    @Override
    protected String getStatusKey() {
        // The key differs from the type name, so it cannot be derived from getType().
        return "vqlweb";
    }

}
