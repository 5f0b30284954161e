/*
 * Closure that, when proceeded, runs pauseTask_aroundBody14 with the task to pause and its content
 * item.
 */
package com.elverel.domain.extracts.workers;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractsWorker$AjcClosure15 extends AroundClosure {
    public ExtractsWorker$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The worker comes from the array passed to run, while the task, content item and join
        // point come from state slots 1 to 3.
        ExtractsWorker thisWorker = (ExtractsWorker)args[0];
        ITask taskToPause = (ITask)state[1];
        IContentItem contentItem = (IContentItem)state[2];
        ExtractsWorker.pauseTask_aroundBody14(thisWorker, taskToPause, contentItem, (JoinPoint)this.state[3]);
        return null;
    }
}
