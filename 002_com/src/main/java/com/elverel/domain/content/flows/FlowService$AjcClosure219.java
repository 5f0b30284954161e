/*
 * Resumes auditing of a failed extract encryption action for around advice, using only the stored
 * state.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure219 extends AroundClosure {
    public FlowService$AjcClosure219(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the FlowService and slot 1 must hold a number. Slot 2 must be a
        // RuntimeException or the cast fails.
        FlowService.auditExtractEncryptionActionFailure_aroundBody218((FlowService) state[0], Conversions.intValue(state[1]), (RuntimeException) state[2], (HistoricalEventType) state[3], (JoinPoint) state[4]);
        return null;
    }
}
