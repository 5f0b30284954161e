/*
 * Closure for findSubsetOfFlowDraftsWithPendingEncryptionState without a helper. Every argument,
 * the receiver included, is read from captured state when advice proceeds.
 */
package com.elverel.domain.content.flows.drafts;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure141 extends AroundClosure {

    public FlowDraftService$AjcClosure141(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices one and two are unboxed to primitive ints, and the body's result is returned
        // unchanged.
        return FlowDraftService.findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody140((FlowDraftService) state[0],
                Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List) state[3], (JoinPoint) state[4]);
    }
}
