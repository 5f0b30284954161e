/*
 * Replays the rekey-state preservation for a flow's versions from three stored values.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure31 extends AroundClosure {
    public FlowService$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the FlowService target, slot 1 the Flow and slot 2 the join point.
        FlowService.preserveRekeyEncryptionStateForFlowVersions_aroundBody30((FlowService) state[0], (Flow) state[1], (JoinPoint) state[2]);
        return null;
    }
}
