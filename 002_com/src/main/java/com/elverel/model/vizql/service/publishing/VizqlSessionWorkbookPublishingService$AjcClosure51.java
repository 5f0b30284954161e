/*
 * Resumes an intercepted getThumbUserId call on an IWorkbook; run unpacks the service, workbook
 * and join point stored at construction and returns the static body's result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure51 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure51(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getThumbUserId_aroundBody50((VizqlSessionWorkbookPublishingService) state[0],
                                                                                  (IWorkbook) state[1], (JoinPoint) state[2]);
    }
}
