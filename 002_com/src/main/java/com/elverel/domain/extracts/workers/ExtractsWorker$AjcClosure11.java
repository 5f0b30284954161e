/*
 * Closure that, when proceeded, runs the updateRecentRefreshAfterCreatedNewJob body with a refresh
 * service, an extract task id, its target type and its task type taken from state.
 */
package com.elverel.domain.extracts.workers;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.extracts.MostRecentRefreshServiceImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractsWorker$AjcClosure11 extends AroundClosure {
    public ExtractsWorker$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ExtractsWorker thisWorker = (ExtractsWorker)state[0];
        MostRecentRefreshServiceImpl mostRecentRefreshImpl = (MostRecentRefreshServiceImpl)state[1];
        Integer extractTaskId = (Integer)state[2];
        ITask.TargetType extractTaskTarget = (ITask.TargetType)state[3];
        ITask.TaskType taskType = (ITask.TaskType)state[4];
        // Slots 0 to 5 must hold the worker, refresh service, task id, target, task type and join
        // point, in that order; other types in any slot cause a ClassCastException. Returns null.
        ExtractsWorker.updateRecentRefreshAfterCreatedNewJob_aroundBody10(thisWorker, mostRecentRefreshImpl, extractTaskId, extractTaskTarget, taskType, (JoinPoint)this.state[5]);
        return null;
    }
}
