/*
 * Resumes an intercepted getRequestLanguage call, which takes no arguments of its own: the state
 * array holds only the service in slot 0 and the join point in slot 1.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure27 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure27(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getRequestLanguage_aroundBody26((VizqlSessionWorkbookPublishingService) state[0],
                                                                                      (JoinPoint) state[1]);
    }
}
