/*
 * Closure that, when proceeded, runs pauseTask_aroundBody16 with the task to pause and its content
 * item.
 */
package com.elverel.domain.extracts.workers;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractsWorker$AjcClosure17 extends AroundClosure {
    public ExtractsWorker$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All four values come from state: worker, task, content item, then the join point at
        // index 3. Returns null.
        ExtractsWorker thisWorker = (ExtractsWorker)state[0];
        ITask taskToPause = (ITask)state[1];
        IContentItem contentItem = (IContentItem)state[2];
        ExtractsWorker.pauseTask_aroundBody16(thisWorker, taskToPause, contentItem, (JoinPoint)this.state[3]);
        return null;
    }
}
