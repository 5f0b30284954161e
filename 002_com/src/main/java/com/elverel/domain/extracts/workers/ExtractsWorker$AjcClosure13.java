/*
 * Closure that, when proceeded, runs pauseTask_aroundBody12 with a task to pause, its content item
 * and an extra ExtractsWorker argument.
 */
package com.elverel.domain.extracts.workers;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractsWorker$AjcClosure13 extends AroundClosure {
    public ExtractsWorker$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ExtractsWorker thisWorker = (ExtractsWorker)state[0];
        ExtractsWorker extractsWorker = (ExtractsWorker)state[1];
        ITask taskToPause = (ITask)state[2];
        IContentItem contentItem = (IContentItem)state[3];
        // Expects five state slots: worker, second ExtractsWorker, task, content item, then the
        // join point at index 4. Returns null.
        ExtractsWorker.pauseTask_aroundBody12(thisWorker, extractsWorker, taskToPause, contentItem, (JoinPoint)this.state[4]);
        return null;
    }
}
