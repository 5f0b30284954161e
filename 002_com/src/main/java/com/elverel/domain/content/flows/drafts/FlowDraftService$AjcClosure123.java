/*
 * Closure for auditExtractEncryptionFailure in the two-service form. State holds both services,
 * two ints, a RuntimeException and the join point, and all are forwarded to the static body when
 * advice proceeds.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure123 extends AroundClosure {

    public FlowDraftService$AjcClosure123(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Run's own args are unused, and indices two and three are unboxed to primitive ints.
        FlowDraftService.auditExtractEncryptionFailure_aroundBody122((FlowDraftService) state[0],
                (FlowDraftService) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (RuntimeException) state[4], (JoinPoint) state[5]);
        // Null is returned because the body is void.
        return null;
    }
}
