/*
 * Closure for auditExtractEncryptionSuccess in the form whose body takes two FlowDraftService
 * values. Run forwards both, along with two unboxed ints, a string and the join point, from state.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure121 extends AroundClosure {

    public FlowDraftService$AjcClosure121(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every argument is taken from state, so the args array passed to run is not read.
        FlowDraftService.auditExtractEncryptionSuccess_aroundBody120((FlowDraftService) state[0],
                (FlowDraftService) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (String) state[4], (JoinPoint) state[5]);
        // The body is void, so run yields null.
        return null;
    }
}
