/*
 * AspectJ around-closure that runs the deleteOldCompletedJobs body when advice proceeds, and
 * returns null afterwards.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure73 extends AroundClosure {
    public BackgroundJobService$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Both the service and the join point are read from captured state, with state[0] as the
        // service.
        BackgroundJobService.deleteOldCompletedJobs_aroundBody72((BackgroundJobService) state[0], (JoinPoint) state[1]);
        return null;
    }
}
