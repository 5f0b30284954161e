/*
 * Closure for auditExtractEncryptionSuccess whose run reads every argument, including the receiver
 * at index zero, from captured state.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure113 extends AroundClosure {

    public FlowDraftService$AjcClosure113(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices one and two are unboxed to primitive ints. The string and the join point are
        // cast as captured.
        FlowDraftService.auditExtractEncryptionSuccess_aroundBody112((FlowDraftService) state[0],
                Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        // The audit body returns nothing, so run yields null.
        return null;
    }
}
