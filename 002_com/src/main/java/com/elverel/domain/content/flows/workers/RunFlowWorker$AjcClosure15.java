/*
 * Around-closure that calls RunFlowWorker.enqueueJobAndCreateFlowRun_aroundBody14 and returns its
 * result.
 */
package com.elverel.domain.content.flows.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RunFlowWorker$AjcClosure15 extends AroundClosure {

public RunFlowWorker$AjcClosure15(Object[] args) {
// Stores the state array that run unpacks from slot 1 onward.
super(args);
}

public Object run(Object[] args) {
Object[] state = ((Object[])this.state);
// The worker comes from run's args[0], and state[0] is not read. Slots 1 to 7 give the user, two
// boxed ints (slots 2 and 4, via Conversions.intValue), job params, task, flow and join point.
return RunFlowWorker.enqueueJobAndCreateFlowRun_aroundBody14((com.elverel.domain.content.flows.workers.RunFlowWorker)args[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (com.elverel.domain.backgroundjobs.BackgroundJobParams)state[3], org.aspectj.runtime.internal.Conversions.intValue(state[4]), (com.elverel.domain.backgroundjobs.ITask)state[5], (com.elverel.domain.content.flows.IFlow)state[6], (JoinPoint)state[7]);
}
}
