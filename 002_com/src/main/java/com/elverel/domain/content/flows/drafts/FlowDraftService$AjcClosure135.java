/*
 * Closure for auditExtractEncryptionFailure with two FlowDraftService values. It passes both, two
 * ints, a RuntimeException and the join point from captured state to the static body.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure135 extends AroundClosure {

    public FlowDraftService$AjcClosure135(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Run's own arguments are not read. Indices two and three are unboxed to primitive ints.
        FlowDraftService.auditExtractEncryptionFailure_aroundBody134((FlowDraftService) state[0],
                (FlowDraftService) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (RuntimeException) state[4], (JoinPoint) state[5]);
        // Null is returned because the body is void.
        return null;
    }
}
