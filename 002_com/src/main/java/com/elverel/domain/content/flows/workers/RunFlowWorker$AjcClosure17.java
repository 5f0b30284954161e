/*
 * Around-closure that calls RunFlowWorker.enqueueJobAndCreateFlowRun_aroundBody16 with values from
 * its stored state and returns the result.
 */
package com.elverel.domain.content.flows.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RunFlowWorker$AjcClosure17 extends AroundClosure {

public RunFlowWorker$AjcClosure17(Object[] args) {
// Stores the eight-slot state array.
super(args);
}

public Object run(Object[] args) {
Object[] state = ((Object[])this.state);
// Slot 0 is the worker, then the user, two boxed ints in slots 2 and 4 unboxed via
// Conversions.intValue, the job params, task, flow and join point.
return RunFlowWorker.enqueueJobAndCreateFlowRun_aroundBody16((com.elverel.domain.content.flows.workers.RunFlowWorker)state[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (com.elverel.domain.backgroundjobs.BackgroundJobParams)state[3], org.aspectj.runtime.internal.Conversions.intValue(state[4]), (com.elverel.domain.backgroundjobs.ITask)state[5], (com.elverel.domain.content.flows.IFlow)state[6], (JoinPoint)state[7]);
}
}
