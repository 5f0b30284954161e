/*
 * Resumes an intercepted getLuid call: the constructor stores the packed arguments, and run casts
 * slot 0 to the service and slot 1 to the container before calling the static body.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.containerservice.IContainer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure23 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure23(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getLuid_aroundBody22((VizqlSessionWorkbookPublishingService) state[0],
                                                                           (IContainer) state[1], (JoinPoint) state[2]);
    }
}
