/*
 * Resumes an intercepted getId call on an IContainer and returns its result as an object, because
 * run must return Object while the body yields an int.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.containerservice.IContainer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure25 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure25(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Conversions.intObject boxes the primitive, so a body result of 7 comes back as Integer
        // 7.
        return Conversions.intObject(VizqlSessionWorkbookPublishingService.getId_aroundBody24((VizqlSessionWorkbookPublishingService) state[0],
                                                                                              (IContainer) state[1],
                                                                                              (JoinPoint) state[2]));
    }
}
