/*
 * Closure for findSubsetOfFlowDraftsWithPendingEncryptionState in the form taking a
 * FlowDraftEncryptionHelper. Run forwards the service, the helper, two ints, a list and the join
 * point from state.
 */
package com.elverel.domain.content.flows.drafts;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure137 extends AroundClosure {

    public FlowDraftService$AjcClosure137(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body's result is returned without a cast or conversion. Only the two int arguments
        // need unboxing.
        return FlowDraftService.findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody136((FlowDraftService) state[0],
                (FlowDraftEncryptionHelper) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (List) state[4], (JoinPoint) state[5]);
    }
}
