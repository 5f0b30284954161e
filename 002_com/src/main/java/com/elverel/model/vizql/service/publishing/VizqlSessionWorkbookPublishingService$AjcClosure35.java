/*
 * Resumes an intercepted getSessionType call on an IVizqlSession: the constructor keeps the packed
 * arguments, and run casts them back by position and returns the body's result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure35 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure35(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getSessionType_aroundBody34((VizqlSessionWorkbookPublishingService) state[0],
                                                                                  (IVizqlSession) state[1], (JoinPoint) state[2]);
    }
}
