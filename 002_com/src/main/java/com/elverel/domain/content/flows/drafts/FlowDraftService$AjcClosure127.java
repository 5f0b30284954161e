/*
 * Closure for auditExtractEncryptionSuccess with two FlowDraftService values. Its run forwards
 * both services, two ints, a string and the join point, all from captured state.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure127 extends AroundClosure {

    public FlowDraftService$AjcClosure127(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices two and three are unboxed with Conversions.intValue, and the args passed to run
        // are ignored.
        FlowDraftService.auditExtractEncryptionSuccess_aroundBody126((FlowDraftService) state[0],
                (FlowDraftService) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (String) state[4], (JoinPoint) state[5]);
        // The body is void, so null is returned.
        return null;
    }
}
