/*
 * Closure for auditExtractEncryptionSuccess. Once around advice proceeds, it passes two unboxed
 * ints, a string and the join point to the static body.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure111 extends AroundClosure {

    public FlowDraftService$AjcClosure111(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from run's args[0]. The other values come from state indices one to
        // four.
        FlowDraftService.auditExtractEncryptionSuccess_aroundBody110((FlowDraftService) args[0],
                Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        // The body is void, so null is returned.
        return null;
    }
}
