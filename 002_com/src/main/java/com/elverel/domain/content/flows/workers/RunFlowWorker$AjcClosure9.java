/*
 * Around-closure that runs RunFlowWorker.markFlowForReindexingOnComplete_aroundBody8 from its
 * stored state.
 */
package com.elverel.domain.content.flows.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RunFlowWorker$AjcClosure9 extends AroundClosure {

public RunFlowWorker$AjcClosure9(Object[] args) {
// Stores the six-slot state array.
super(args);
}

public Object run(Object[] args) {
Object[] state = ((Object[])this.state);
// Slots 2 and 3 are unboxed with Conversions.intValue and slot 4 with Conversions.booleanValue,
// beside the worker, the RunFlowWorkerHelper and the join point. Returns null.
RunFlowWorker.markFlowForReindexingOnComplete_aroundBody8((com.elverel.domain.content.flows.workers.RunFlowWorker)state[0], (com.elverel.domain.content.flows.workers.RunFlowWorkerHelper)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
return null;
}
}
