/*
 * Resumes an intercepted getAutoRefreshExtractTasksCountForWorkbook call, which takes a workbook
 * service, an authenticated user and an int. Both the int argument and the int result cross the
 * Object boundary, so run unboxes one and boxes the other.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure59 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure59(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 3 is unboxed with Conversions.intValue before the call, and the returned count is
        // boxed with Conversions.intObject, so a count of 3 comes back as Integer 3.
        return Conversions.intObject(VizqlSessionWorkbookPublishingService.getAutoRefreshExtractTasksCountForWorkbook_aroundBody58((VizqlSessionWorkbookPublishingService) state[0],
                                                                                                                                   (IWorkbookService) state[1],
                                                                                                                                   (IAuthenticatedUser) state[2],
                                                                                                                                   Conversions.intValue(state[3]),
                                                                                                                                   (JoinPoint) state[4]));
    }
}
