/*
 * Replays a captured call that preserves rekey encryption state for a flow's versions, feeding
 * four stored values to FlowService's static body method.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure21 extends AroundClosure {
    public FlowService$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to FlowService and passed in that order, followed by the
        // Flow and the join point.
        FlowService.preserveRekeyEncryptionStateForFlowVersions_aroundBody20((FlowService) state[0], (FlowService) state[1], (Flow) state[2], (JoinPoint) state[3]);
        return null;
    }
}
