/*
 * Resumes an intercepted getId call on an IWorkbook, a different body from the IContainer getId
 * closure, and boxes its int result for the Object return.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure57 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure57(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // For example, a body result of 42 leaves run as Integer 42 through Conversions.intObject.
        return Conversions.intObject(VizqlSessionWorkbookPublishingService.getId_aroundBody56((VizqlSessionWorkbookPublishingService) state[0],
                                                                                               (IWorkbook) state[1],
                                                                                               (JoinPoint) state[2]));
    }
}
