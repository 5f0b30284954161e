/*
 * Resumes a second intercepted getSessionIdString call, tied to a different body method from the
 * one behind VizqlSessionWorkbookPublishingService$AjcClosure3, with the same service,
 * PublishSessionParams and join point slots.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure45 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure45(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getSessionIdString_aroundBody44((VizqlSessionWorkbookPublishingService) state[0],
                                                                                      (PublishSessionParams) state[1],
                                                                                      (JoinPoint) state[2]);
    }
}
