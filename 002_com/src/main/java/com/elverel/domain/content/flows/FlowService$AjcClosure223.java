/*
 * Replays an extract encryption action audit from stored state for around advice.
 */
package com.elverel.domain.content.flows;

import com.elverel.model.auditing.HistoricalEventType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure223 extends AroundClosure {
    public FlowService$AjcClosure223(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // All five values come from state slots 0 to 4, so whatever run receives in args has no
        // effect.
        FlowService.auditExtractEncryptionAction_aroundBody222((FlowService) state[0], Conversions.intValue(state[1]), (String) state[2], (HistoricalEventType) state[3], (JoinPoint) state[4]);
        return null;
    }
}
