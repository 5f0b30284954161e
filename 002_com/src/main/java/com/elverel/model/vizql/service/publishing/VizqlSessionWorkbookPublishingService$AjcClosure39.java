/*
 * Resumes an intercepted verifySessionWorkbookName call with the session and a workbook name; the
 * service appears in both slot 0 and slot 1, matching the static body's first two parameters.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure39 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure39(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        VizqlSessionWorkbookPublishingService.verifySessionWorkbookName_aroundBody38((VizqlSessionWorkbookPublishingService) state[0],
                                                                                       (VizqlSessionWorkbookPublishingService) state[1],
                                                                                       (IVizqlSession) state[2],
                                                                                       (String) state[3], (JoinPoint) state[4]);
        // The body is void, so null is returned; any exception it throws propagates out of run
        // unchanged.
        return null;
    }
}
