/*
 * Replays the rekey-state preservation for a flow's versions, passing four stored values to
 * FlowService's static body method.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure23 extends AroundClosure {
    public FlowService$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Both leading slots are cast to FlowService; a non-FlowService in either fails before the
        // body runs.
        FlowService.preserveRekeyEncryptionStateForFlowVersions_aroundBody22((FlowService) state[0], (FlowService) state[1], (Flow) state[2], (JoinPoint) state[3]);
        return null;
    }
}
