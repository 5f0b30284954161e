/*
 * Lets around advice proceed with auditing a failed extract encryption action, unpacking the
 * captured values into FlowService's static body method.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure217 extends AroundClosure {
    public FlowService$AjcClosure217(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The FlowService comes from args[0]; state slots 1 to 4 give an int, the
        // RuntimeException, the event type and the join point.
        FlowService.auditExtractEncryptionActionFailure_aroundBody216((FlowService) args[0], Conversions.intValue(state[1]), (RuntimeException) state[2], (HistoricalEventType) state[3], (JoinPoint) state[4]);
        return null;
    }
}
