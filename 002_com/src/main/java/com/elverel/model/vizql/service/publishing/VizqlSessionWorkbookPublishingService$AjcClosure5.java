/*
 * Resumes an intercepted getVizqlSession call: run takes the stored service, PublishSessionParams
 * and join point, casts each by position and returns the body's result, ignoring the array passed
 * to run itself.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure5 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure5(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getVizqlSession_aroundBody4((VizqlSessionWorkbookPublishingService) state[0],
                                                                                  (PublishSessionParams) state[1],
                                                                                  (JoinPoint) state[2]);
    }
}
