/*
 * Closure for unsetPendingExtractEncryptionStateForFlowDraft that reads the service, an int, an
 * encryption state and the join point from captured state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure147 extends AroundClosure {

    public FlowDraftService$AjcClosure147(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Index one is unboxed to a primitive int, and the returned boolean is boxed for run's
        // Object return type.
        return Conversions.booleanObject(FlowDraftService.unsetPendingExtractEncryptionStateForFlowDraft_aroundBody146((FlowDraftService) state[0],
                Conversions.intValue(state[1]), (ExtractEncryptionState) state[2], (JoinPoint) state[3]));
    }
}
