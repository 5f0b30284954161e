/*
 * Replays the rekey-state preservation for a flow's versions, taking the target from run's args.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure29 extends AroundClosure {
    public FlowService$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only state slots 1 and 2 are read, for the Flow and the join point; slot 0 is skipped.
        FlowService.preserveRekeyEncryptionStateForFlowVersions_aroundBody28((FlowService) args[0], (Flow) state[1], (JoinPoint) state[2]);
        return null;
    }
}
