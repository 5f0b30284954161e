/*
 * AspectJ around-closure that runs the deleteOldCompletedJobs body when advice proceeds, and
 * returns null afterwards.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure71 extends AroundClosure {
    public BackgroundJobService$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The only captured argument besides the target is the join point, and the service itself
        // comes from args[0].
        BackgroundJobService.deleteOldCompletedJobs_aroundBody70((BackgroundJobService) args[0], (JoinPoint) state[1]);
        return null;
    }
}
