/*
 * Specializes the HTTP worker status helper for the VIZPORTAL process type by returning that type
 * and the fixed status key "vizportal" from the two overridden hooks.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.admin.IWorkerProcessInfo.Type;
import com.elverel.service.discovery.ServiceDiscoveryClient;

class VizportalWorkerStatusHelper extends HttpWorkerStatusHelper {
    public VizportalWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient) {
        super(app, workerIdentityService, discoveryClient);
    }

    @Override
    protected Type getType() {
        return Type.VIZPORTAL;
    }

    @Override
    protected String getStatusKey() {
        // Key passed back to the base class; keep it in step with the key the status response
        // uses.
        return "vizportal";
    }
}
