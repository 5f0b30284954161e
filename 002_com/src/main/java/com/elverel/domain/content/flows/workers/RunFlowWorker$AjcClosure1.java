/*
 * Around-closure that runs RunFlowWorker's execute body from stored state.
 */
package com.elverel.domain.content.flows.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RunFlowWorker$AjcClosure1 extends AroundClosure {

public RunFlowWorker$AjcClosure1(Object[] args) {
// AroundClosure keeps this array as its state field, which run reads back.
super(args);
}

public Object run(Object[] args) {
Object[] state = ((Object[])this.state);
// state[0] is the worker, state[1] the argument array and state[2] the join point; run's own args
// are not read.
RunFlowWorker.execute_aroundBody0((com.elverel.domain.content.flows.workers.RunFlowWorker)state[0], (Object[])state[1], (JoinPoint)state[2]);
// Returns null because the body returns nothing.
return null;
}
}
