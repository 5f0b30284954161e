package com.elverel.core.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.discovery.ServiceRegistrationInfo;

import org.junit.jupiter.api.Test;

/**
 * The backgrounder id a job is claimed under, in the form host:...:procNum that the job service's cancel reads back
 * to find the backgrounder running the job (its host, and the process number its discovery matches).
 */
class WorkerIdentityServiceTest {

    @Test
    void namesTheHostFirstAndTheProcessNumberLast() {
        final ServiceRegistrationHolder registration = new ServiceRegistrationHolder(null,
            new ServiceRegistrationInfo.Builder().service("backgrounder").host("worker1").port("grpc", 8250).build());
        assertEquals("worker1:backgrounder:8250", new WorkerIdentityService(null, registration).getProcessNameWithInstanceId());
    }
}
