/*
 * Resumes an intercepted getSessionIdString call: run reads the array stored at construction,
 * casts the service, the PublishSessionParams and the join point back by position, and returns the
 * body's result.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure3 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure3(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getSessionIdString_aroundBody2((VizqlSessionWorkbookPublishingService) state[0],
                                                                                     (PublishSessionParams) state[1],
                                                                                     (JoinPoint) state[2]);
    }
}
