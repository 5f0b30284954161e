/*
 * Builds a LinkedTaskFlowService entirely from reflective proxies and checks that a step pointing
 * at an existing flow, but with no task set, comes back with flow data whose flow is null. The
 * stub helper answers each interface method from a map keyed by method name, so only the calls
 * that matter to the case need naming.
 */
package com.elverel.domain.linkedtasks;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.dataquality.IDataQualityTriggerService;
import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A linked task step lists its flow data only through its task; a step without one gets the placeholder. */
class LinkedTaskFlowServiceTest {

    /** Answers by name where given, else an empty map or list, true, 0 or null by return type. */
    static <T> T stub(Class<T> type, Map<String, Object> answers) {
        // One invocation handler serves every method of the proxied type, and type.cast checks the
        // proxy against T.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Class<?> r = method.getReturnType();
            // Answers are looked up by method name alone, so overloads share one answer; for
            // example getId on the flow stub always returns 7.
            return answers.containsKey(method.getName()) ? answers.get(method.getName())
                : Map.class.isAssignableFrom(r) ? new HashMap<>() : List.class.isAssignableFrom(r) ? new ArrayList<>()
                : r == boolean.class ? true : r == int.class ? 0 : null;
        }));
    }

    @Test
    void aStepWithAFlowButNoTaskGetsThePlaceholder() {
        IAuthenticatedUser user = stub(IAuthenticatedUser.class, Map.of());
        // The flow's id 7 matches the step's content id set below, so the flow is found by
        // getFlowsForIds, and a null flow in the result comes from the missing task, not from a
        // missing flow.
        IFlow flow = stub(IFlow.class, Map.of("getId", 7));
        // The authorization stub returns this same user as the service process user; every other
        // collaborator answers with the defaults.
        LinkedTaskFlowService service = new LinkedTaskFlowService(stub(IFeatureFlagService.class, Map.of()),
            stub(ISchedulingService.class, Map.of()),
            stub(IAuthorizationService.class, Map.of("getAuthenticatedServiceProcessUser", user)),
            stub(IFlowService.class, Map.of("getFlowsForIds", List.of(flow))), stub(IDataQualityTriggerService.class, Map.of()),
            stub(IAppConfig.class, Map.of()), stub(IAuditService.class, Map.of()),
            stub(IFlowParameterService.class, Map.of()));
        // The step gets only an id and a content id; its task stays unset.
        LinkedTaskStepEntity step = new LinkedTaskStepEntity();
        step.setId(1);
        step.setContentId(7);

        // Takes the first returned step and checks the flow inside its flow data.
        assertNull(service.getLinkedTaskStepsWithFlowData(user, List.of(step)).get(0).getFlowData().getFlow());
    }
}
