/*
 * Closure for unsetPendingEncryptionStateForFlowDraft. State holds the service, a
 * FlowDraftEncryptionHelper, an int, an ExtractEncryptionState and the join point, which run
 * forwards to the static body.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure143 extends AroundClosure {

    public FlowDraftService$AjcClosure143(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Index two is unboxed to an int. The body's boolean is boxed because run must return
        // Object.
        return Conversions.booleanObject(FlowDraftService.unsetPendingEncryptionStateForFlowDraft_aroundBody142((FlowDraftService) state[0],
                (FlowDraftEncryptionHelper) state[1], Conversions.intValue(state[2]), (ExtractEncryptionState) state[3],
                (JoinPoint) state[4]));
    }
}
