/*
 * Runs the site-and-flow lock step for encryption settings on behalf of around advice and hands
 * the body's result back unchanged.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure213 extends AroundClosure {
    public FlowService$AjcClosure213(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is args[0], state slot 1 becomes an int and slot 2 a Flow. The returned
        // object goes straight to the advice without conversion.
        return FlowService.lockSiteAndFlowForEncryptionSetting_aroundBody212((FlowService) args[0], Conversions.intValue(state[1]), (Flow) state[2], (JoinPoint) state[3]);
    }
}
