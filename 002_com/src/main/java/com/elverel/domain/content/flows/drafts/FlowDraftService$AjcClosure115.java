/*
 * Closure for auditExtractEncryptionFailure. When advice proceeds, run passes two ints, the
 * captured RuntimeException and the join point to the static body.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure115 extends AroundClosure {

    public FlowDraftService$AjcClosure115(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is read from run's args[0], while the other values come from state. Index
        // three must hold a RuntimeException, or the cast throws.
        FlowDraftService.auditExtractEncryptionFailure_aroundBody114((FlowDraftService) args[0],
                Conversions.intValue(state[1]), Conversions.intValue(state[2]), (RuntimeException) state[3],
                (JoinPoint) state[4]);
        // The body is void, so null is returned.
        return null;
    }
}
