/*
 * Captures an id and a task target type so around advice can later run the failed-event deletion
 * body.
 */
package com.elverel.model.auditing;

import com.elverel.domain.backgroundjobs.ITask;

import org.aspectj.runtime.internal.AroundClosure;

public class ExtractRefreshAlertService$AjcClosure23 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure23(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        ExtractRefreshAlertService.deleteFailedEvent_aroundBody22((ExtractRefreshAlertService)args[0], (Integer)state[1], (ITask.TargetType)state[2]);
        // run yields null because the wrapped body returns nothing.
        return null;
    }
}
