/*
 * Closure that, when proceeded, runs deleteExtractTaskAndItsDependencies_aroundBody2 with the task
 * id, user and top-level task.
 */
package com.elverel.domain.extracts.workers;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractsWorker$AjcClosure3 extends AroundClosure {
    public ExtractsWorker$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The worker comes from the array passed to run, while task id, user, top-level task and
        // join point come from state slots 1 to 4.
        ExtractsWorker thisWorker = (ExtractsWorker)args[0];
        Integer task_id = (Integer)state[1];
        IAuthenticatedUser user = (IAuthenticatedUser)state[2];
        ITask topLevelTask = (ITask)state[3];
        ExtractsWorker.deleteExtractTaskAndItsDependencies_aroundBody2(thisWorker, task_id, user, topLevelTask, (JoinPoint)this.state[4]);
        return null;
    }
}
