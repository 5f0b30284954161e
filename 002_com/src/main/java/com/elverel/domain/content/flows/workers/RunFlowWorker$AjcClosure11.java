/*
 * Around-closure that calls RunFlowWorker.enqueueJobAndCreateFlowRun_aroundBody10 with values
 * unpacked from its stored state and returns that method's result.
 */
package com.elverel.domain.content.flows.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RunFlowWorker$AjcClosure11 extends AroundClosure {

public RunFlowWorker$AjcClosure11(Object[] args) {
// Stores the nine-slot array as AroundClosure's state.
super(args);
}

public Object run(Object[] args) {
Object[] state = ((Object[])this.state);
// Slots 3 and 5 are boxed ints, unboxed through Conversions.intValue. The other slots are cast in
// place, so the array must hold these types in this order.
return RunFlowWorker.enqueueJobAndCreateFlowRun_aroundBody10((com.elverel.domain.content.flows.workers.RunFlowWorker)state[0], (com.elverel.domain.content.flows.workers.RunFlowWorker)state[1], (com.elverel.domain.user.IAuthenticatedUser)state[2], org.aspectj.runtime.internal.Conversions.intValue(state[3]), (com.elverel.domain.backgroundjobs.BackgroundJobParams)state[4], org.aspectj.runtime.internal.Conversions.intValue(state[5]), (com.elverel.domain.backgroundjobs.ITask)state[6], (com.elverel.domain.content.flows.IFlow)state[7], (JoinPoint)state[8]);
}
}
