/*
 * Resumes an intercepted updatePhoneLayoutsInAutoGenMode call whose single argument is a string;
 * slots 0 and 1 both carry the service, slot 2 the string and slot 3 the join point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure47 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure47(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        VizqlSessionWorkbookPublishingService.updatePhoneLayoutsInAutoGenMode_aroundBody46((VizqlSessionWorkbookPublishingService) state[0],
                                                                                            (VizqlSessionWorkbookPublishingService) state[1],
                                                                                            (String) state[2], (JoinPoint) state[3]);
        // The body is void, so null is returned to satisfy run's Object signature.
        return null;
    }
}
