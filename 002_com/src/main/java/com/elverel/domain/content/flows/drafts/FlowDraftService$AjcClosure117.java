/*
 * Closure for auditExtractEncryptionFailure that takes every argument, the receiver included, from
 * captured state and calls the static body on proceed.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure117 extends AroundClosure {

    public FlowDraftService$AjcClosure117(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The ints at indices one and two are unboxed. The exception at index three is only passed
        // along as an argument; run does not throw it.
        FlowDraftService.auditExtractEncryptionFailure_aroundBody116((FlowDraftService) state[0],
                Conversions.intValue(state[1]), Conversions.intValue(state[2]), (RuntimeException) state[3],
                (JoinPoint) state[4]);
        // Null is returned for the void body.
        return null;
    }
}
