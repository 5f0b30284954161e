/*
 * Resumes an intercepted getContainerType call on an IContainer: run unpacks the stored service,
 * container and join point by position and returns the static body's result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.containerservice.IContainer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure21 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure21(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // A wrong slot order would fail here with ClassCastException.
        return VizqlSessionWorkbookPublishingService.getContainerType_aroundBody20((VizqlSessionWorkbookPublishingService) state[0],
                                                                                   (IContainer) state[1], (JoinPoint) state[2]);
    }
}
