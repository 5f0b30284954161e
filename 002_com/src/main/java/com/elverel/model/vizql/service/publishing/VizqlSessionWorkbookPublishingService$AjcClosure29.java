/*
 * Resumes an intercepted getRequestLocale call; with no arguments of its own, the stored state is
 * just the service and the join point, which run passes to the static body.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure29 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure29(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getRequestLocale_aroundBody28((VizqlSessionWorkbookPublishingService) state[0],
                                                                                    (JoinPoint) state[1]);
    }
}
