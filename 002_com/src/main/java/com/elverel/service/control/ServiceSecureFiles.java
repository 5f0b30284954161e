package com.elverel.service.control;

import com.google.common.collect.ImmutableSet;
import com.elverel.service.Services;

import java.nio.file.Path;
import java.util.Set;

/**
 * The files of a service directory that the service's run-as account must not be able to change:
 * the service manifest, which names what the service manager runs.
 */
public final class ServiceSecureFiles {
    private ServiceSecureFiles() {
    }

    public static Set<Path> getLockedDownFileSet(Path serviceDir) {
        return ImmutableSet.of(Services.getServiceManifestPath(serviceDir));
    }
}
