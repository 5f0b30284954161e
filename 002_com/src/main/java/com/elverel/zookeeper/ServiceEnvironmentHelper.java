package com.elverel.zookeeper;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceManifest;

class ServiceEnvironmentHelper {
    // Returns a copy of the environment whose ServiceManifest DisplayName has the (1-based) InstanceId appended,
    // so that zookeeper instances can be told apart.
    static ServiceEnvironment newInstanceWithUniqueDisplayName(ServiceEnvironment environment) {
        ServiceManifest curManifest = environment.getManifest();
        String displayNameWithInstanceId = String.format("%s (Ensemble %d)", curManifest.getDisplayName(), environment.getInstanceId() + 1);
        ServiceManifest manifestWithInstanceIdDisplayName = new ServiceManifest.Builder(curManifest).withDisplayName(displayNameWithInstanceId).build();
        return new ServiceEnvironment.ServiceEnvironmentBuilder(environment).withServiceManifest(manifestWithInstanceIdDisplayName).build();
    }
}
