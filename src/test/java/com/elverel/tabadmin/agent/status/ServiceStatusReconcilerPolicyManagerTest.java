/*
 * Builds a policy manager, puts one restart policy into its private map through reflection, and
 * drives it with reconciliations and status events for one identity. It then reads the resulting
 * timeout after each phase.
 */
package com.elverel.tabadmin.agent.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.servicemanifest.model.ExponentialDelayPolicy;
import com.elverel.service.servicemanifest.model.RestartIfDown;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.agent.status.events.ServiceStatusUpdateEvent;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** After a continuous-up reset, the next reconciliation's backoff is not reset by the first up status. */
class ServiceStatusReconcilerPolicyManagerTest {

    private static final ServiceIdentity IDENTITY = new ServiceIdentity("vizportal", "1.0", 0);

    private static ServiceStatusUpdateEvent status(ServiceProcessStatus processStatus) throws InterruptedException {
        // Up statuses must come strictly after the continuous-up start to count as up long enough.
        Thread.sleep(5);
        return new ServiceStatusUpdateEvent(IDENTITY,
            ServiceInstanceStatusBuilder.newInstance().withProcessStatus(processStatus).build());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aBackoffAfterAResetIsNotResetByTheFirstUpStatus() throws Exception {
        // The policy goes straight into the private m_policies map, keyed by the same identity
        // that every event below carries.
        ServiceStatusReconcilerPolicyManager manager = new ServiceStatusReconcilerPolicyManager(null);
        // A first timeout of 60, a multiplier of 2 and a cap of 600. A continuous-up reset of 0
        // means any up status that comes after the up period starts is long enough.
        RestartIfDown config = new RestartIfDown.Builder().withExponentialDelayPolicy(new ExponentialDelayPolicy.Builder()
            .withTimeout(60).withMultiplier(2).withMaxTimeout(600).withContinuousUpTimeoutReset(0).build()).build();
        Field policies = ServiceStatusReconcilerPolicyManager.class.getDeclaredField("m_policies");
        policies.setAccessible(true);
        ((Map<ServiceIdentity, ServiceStatusReconcilerPolicy>) policies.get(manager))
            .put(IDENTITY, new ServiceStatusReconcilerPolicy(IDENTITY, config));

        // First phase: a reconciliation followed by two ACTIVE statuses leaves the backoff at its
        // starting value of 60.
        manager.handleReconciliation(IDENTITY);
        manager.handleStatusUpdate(status(ServiceProcessStatus.ACTIVE));
        manager.handleStatusUpdate(status(ServiceProcessStatus.ACTIVE));
        assertEquals(60, manager.getTimeout(IDENTITY).get().intValue());

        // A DOWN status and a second reconciliation step the backoff: 60 × 2 = 120, which is under
        // the 600 cap.
        manager.handleStatusUpdate(status(ServiceProcessStatus.DOWN));
        manager.handleReconciliation(IDENTITY);
        manager.handleStatusUpdate(status(ServiceProcessStatus.ACTIVE));

        // The single ACTIVE status after that second reconciliation must not bring the timeout
        // back to 60.
        assertEquals(120, manager.getTimeout(IDENTITY).get().intValue());
    }
}
