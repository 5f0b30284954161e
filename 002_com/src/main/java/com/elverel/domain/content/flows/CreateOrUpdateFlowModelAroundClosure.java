/*
 * Carries the arguments of createOrUpdateFlowModel to the transaction logger, whose run call then
 * enters the Spring transaction advice for that method.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Closure that runs the transaction advice of FlowModelManager.createOrUpdateFlowModel
public class CreateOrUpdateFlowModelAroundClosure extends AroundClosure {
    public CreateOrUpdateFlowModelAroundClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Captured state is ordered manager, flowId, dataId, siteId, staleAt, joinPoint; the two
        // ints are boxed, hence Conversions.intValue.
        return FlowModelManager.createOrUpdateFlowModelAdvice((FlowModelManager) state[0], Conversions.intValue(state[1]), (String) state[2], Conversions.intValue(state[3]), (Date) state[4], (JoinPoint) state[5]);
    }
}
