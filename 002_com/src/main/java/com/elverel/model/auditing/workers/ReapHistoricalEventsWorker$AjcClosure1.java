/*
 * Wraps the reaping body as an around-closure: run reads the worker, the argument array and the
 * join point from the state array, calls execute_aroundBody0 and returns null.
 */
package com.elverel.model.auditing.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReapHistoricalEventsWorker$AjcClosure1 extends AroundClosure {
    public ReapHistoricalEventsWorker$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ReapHistoricalEventsWorker.execute_aroundBody0((ReapHistoricalEventsWorker) state[0], (Object[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
