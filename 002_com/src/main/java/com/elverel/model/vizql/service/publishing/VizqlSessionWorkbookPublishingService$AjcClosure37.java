/*
 * Resumes an intercepted verifyIsAuthoringOrNlpSession call. The body takes the service twice, in
 * slot 0 and slot 1, then the session type and the join point; it returns nothing, so run supplies
 * a value itself.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.VizqlSessionType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure37 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure37(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        VizqlSessionWorkbookPublishingService.verifyIsAuthoringOrNlpSession_aroundBody36((VizqlSessionWorkbookPublishingService) state[0],
                                                                                           (VizqlSessionWorkbookPublishingService) state[1],
                                                                                           (VizqlSessionType) state[2],
                                                                                           (JoinPoint) state[3]);
        // run must return Object, so null stands in for the void body's missing result.
        return null;
    }
}
