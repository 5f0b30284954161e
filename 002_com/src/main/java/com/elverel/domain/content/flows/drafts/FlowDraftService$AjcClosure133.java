/*
 * Closure for auditExtractEncryptionSuccess with two FlowDraftService values. It forwards both,
 * two ints, a string and the join point from captured state to the static body.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure133 extends AroundClosure {

    public FlowDraftService$AjcClosure133(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // All six arguments come from state. The ints at indices two and three are unboxed to
        // primitives.
        FlowDraftService.auditExtractEncryptionSuccess_aroundBody132((FlowDraftService) state[0],
                (FlowDraftService) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (String) state[4], (JoinPoint) state[5]);
        // The body is void, so null is returned.
        return null;
    }
}
