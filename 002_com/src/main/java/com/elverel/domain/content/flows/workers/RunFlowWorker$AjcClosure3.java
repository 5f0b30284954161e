/*
 * Around-closure that runs RunFlowWorker's executeOnCancel body from stored state.
 */
package com.elverel.domain.content.flows.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RunFlowWorker$AjcClosure3 extends AroundClosure {

public RunFlowWorker$AjcClosure3(Object[] args) {
super(args);
}

public Object run(Object[] args) {
Object[] state = ((Object[])this.state);
// state[0] is the worker and state[1] the join point; returns null.
RunFlowWorker.executeOnCancel_aroundBody2((com.elverel.domain.content.flows.workers.RunFlowWorker)state[0], (JoinPoint)state[1]);
return null;
}
}
