/*
 * Captures an updateWorkbookWithReducedData call for AspectJ around advice; run unpacks the
 * workbook, a long, a string and a Date.
 */
package com.elverel.domain.content.workbooks;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure287 extends AroundClosure {
    public WorkbookService$AjcClosure287(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is run's args[0]; slot 2 is unboxed to long rather than int, and the void
        // body leaves run returning null.
        WorkbookService.updateWorkbookWithReducedData_aroundBody286(((WorkbookService) args[0]), ((IWorkbook) state[1]), Conversions.longValue(state[2]), (String) state[3], (Date) state[4], (JoinPoint) state[5]);
        return null;
    }
}
