/*
 * Around-closure that runs RunFlowWorker's markFlowForReindexingOnEnqueue body from its stored
 * state.
 */
package com.elverel.domain.content.flows.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RunFlowWorker$AjcClosure13 extends AroundClosure {

public RunFlowWorker$AjcClosure13(Object[] args) {
// Stores the state array that run unpacks.
super(args);
}

public Object run(Object[] args) {
Object[] state = ((Object[])this.state);
// The slots hold the worker, a RunFlowWorkerHelper, a boxed int unboxed by Conversions.intValue,
// and the join point. Returns null after the call.
RunFlowWorker.markFlowForReindexingOnEnqueue_aroundBody12((com.elverel.domain.content.flows.workers.RunFlowWorker)state[0], (com.elverel.domain.content.flows.workers.RunFlowWorkerHelper)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (JoinPoint)state[3]);
return null;
}
}
