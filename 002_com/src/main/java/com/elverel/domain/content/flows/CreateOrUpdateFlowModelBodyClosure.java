/*
 * Runs the actual createOrUpdateFlowModel work once the transaction advice proceeds, unpacking the
 * arguments captured when the advice built it.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Closure that runs the body of FlowModelManager.createOrUpdateFlowModel
public class CreateOrUpdateFlowModelBodyClosure extends AroundClosure {
    public CreateOrUpdateFlowModelBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The manager comes from the args passed to run, while flowId, dataId, siteId, staleAt and
        // joinPoint come from the captured state.
        return FlowModelManager.createOrUpdateFlowModelBody((FlowModelManager) args[0], Conversions.intValue(state[1]), (String) state[2], Conversions.intValue(state[3]), (Date) state[4], (JoinPoint) state[5]);
    }
}
