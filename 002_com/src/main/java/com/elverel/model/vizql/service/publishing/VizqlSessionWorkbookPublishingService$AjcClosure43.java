/*
 * Resumes an intercepted verifyUserIsOwner call for a workbook and a user. Slots 0 and 1 both hold
 * the service, followed by the workbook, the user and the join point.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure43 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure43(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        VizqlSessionWorkbookPublishingService.verifyUserIsOwner_aroundBody42((VizqlSessionWorkbookPublishingService) state[0],
                                                                               (VizqlSessionWorkbookPublishingService) state[1],
                                                                               (IWorkbook) state[2], (IUser) state[3],
                                                                               (JoinPoint) state[4]);
        // Null fills the Object result because the body is void; exceptions from the body pass
        // straight through run.
        return null;
    }
}
