/*
 * Closure for unsetPendingExtractEncryptionStateForFlowDraft. Run passes an int, an
 * ExtractEncryptionState and the join point to the static body and returns its boolean.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure145 extends AroundClosure {

    public FlowDraftService$AjcClosure145(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from run's args[0]. The remaining values come from state, and the
        // boolean result is boxed.
        return Conversions.booleanObject(FlowDraftService.unsetPendingExtractEncryptionStateForFlowDraft_aroundBody144((FlowDraftService) args[0],
                Conversions.intValue(state[1]), (ExtractEncryptionState) state[2], (JoinPoint) state[3]));
    }
}
