/*
 * Lets around advice proceed with auditing an extract encryption action by forwarding captured
 * values to FlowService's static body method.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure221 extends AroundClosure {
    public FlowService$AjcClosure221(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is taken from args[0] rather than the state; slot 1 becomes an int and slot 2
        // a String.
        FlowService.auditExtractEncryptionAction_aroundBody220((FlowService) args[0], Conversions.intValue(state[1]), (String) state[2], (HistoricalEventType) state[3], (JoinPoint) state[4]);
        return null;
    }
}
