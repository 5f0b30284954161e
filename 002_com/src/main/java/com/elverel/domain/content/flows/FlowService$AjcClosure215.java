/*
 * Replays the site-and-flow lock step for encryption settings from fully captured state and
 * returns the body's result to the advice.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure215 extends AroundClosure {
    public FlowService$AjcClosure215(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 provides the FlowService, slot 1 an int and slot 2 the Flow. The result is passed
        // through as an Object.
        return FlowService.lockSiteAndFlowForEncryptionSetting_aroundBody214((FlowService) state[0], Conversions.intValue(state[1]), (Flow) state[2], (JoinPoint) state[3]);
    }
}
