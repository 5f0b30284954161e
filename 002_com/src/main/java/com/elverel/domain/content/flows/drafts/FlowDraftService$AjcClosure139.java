/*
 * Closure for findSubsetOfFlowDraftsWithPendingEncryptionState without a helper argument. Run
 * passes two ints, a list and the join point to the static body and returns its result.
 */
package com.elverel.domain.content.flows.drafts;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure139 extends AroundClosure {

    public FlowDraftService$AjcClosure139(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is read from run's args[0], while the ints and the list come from state
        // indices one to three.
        return FlowDraftService.findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody138((FlowDraftService) args[0],
                Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List) state[3], (JoinPoint) state[4]);
    }
}
