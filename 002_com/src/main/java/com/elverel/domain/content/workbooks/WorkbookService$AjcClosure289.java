/*
 * Resumes updateWorkbookWithReducedData for AspectJ around advice from stored state only, calling
 * updateWorkbookWithReducedData_aroundBody288.
 */
package com.elverel.domain.content.workbooks;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure289 extends AroundClosure {
    public WorkbookService$AjcClosure289(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the stored service and slot 2 is unboxed to long; the Date in slot 4 is passed
        // through as stored.
        WorkbookService.updateWorkbookWithReducedData_aroundBody288(((WorkbookService) state[0]), ((IWorkbook) state[1]), Conversions.longValue(state[2]), (String) state[3], (Date) state[4], (JoinPoint) state[5]);
        return null;
    }
}
