/*
 * Around-advice closure that, when proceeded, runs the maintenance worker's execute body with the
 * worker, argument array and join point kept in its state.
 */
package com.elverel.domain.extracts.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractOperationsMaintenanceWorker$AjcClosure1 extends AroundClosure {
    public ExtractOperationsMaintenanceWorker$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Ignores its own args; state slots 0, 1 and 2 must hold the worker, the varargs array and the
     * join point. Always returns null.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        ExtractOperationsMaintenanceWorker thisWorker = (ExtractOperationsMaintenanceWorker) state[0];
        Object[] processArgs = (Object[])((Object[])state[1]);
        ExtractOperationsMaintenanceWorker.execute_aroundBody0(thisWorker, processArgs, (JoinPoint)this.state[2]);
        return null;
    }
}
