/*
 * Closure that, when proceeded, runs the body of deleteExtractTaskAndItsDependencies with the task
 * id, user and top-level task kept in its state.
 */
package com.elverel.domain.extracts.workers;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractsWorker$AjcClosure1 extends AroundClosure {
    public ExtractsWorker$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ExtractsWorker thisWorker = (ExtractsWorker)state[0];
        ExtractsWorker worker = (ExtractsWorker)state[1];
        Integer task_id = (Integer)state[2];
        IAuthenticatedUser user = (IAuthenticatedUser)state[3];
        ITask topLevelTask = (ITask)state[4];
        // State slots 0 and 1 are both cast to ExtractsWorker and passed as separate arguments;
        // slot 5 must hold the join point. Always returns null.
        ExtractsWorker.deleteExtractTaskAndItsDependencies_aroundBody0(thisWorker, worker, task_id, user, topLevelTask, (JoinPoint)this.state[5]);
        return null;
    }
}
