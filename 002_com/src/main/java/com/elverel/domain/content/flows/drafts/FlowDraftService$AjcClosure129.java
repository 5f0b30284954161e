/*
 * Closure for auditExtractEncryptionFailure with two FlowDraftService values. It forwards both,
 * two ints, a RuntimeException and the join point from captured state.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure129 extends AroundClosure {

    public FlowDraftService$AjcClosure129(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The exception at index four is passed to the body rather than thrown. The ints at
        // indices two and three are unboxed.
        FlowDraftService.auditExtractEncryptionFailure_aroundBody128((FlowDraftService) state[0],
                (FlowDraftService) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (RuntimeException) state[4], (JoinPoint) state[5]);
        // Null is returned for the void body.
        return null;
    }
}
