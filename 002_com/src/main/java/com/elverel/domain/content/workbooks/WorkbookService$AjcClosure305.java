/*
 * Resumes getViewsForWorkbook for AspectJ around advice using only stored state, returning the
 * body's result.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure305 extends AroundClosure {
    public WorkbookService$AjcClosure305(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the service and slot 1 is the entity Workbook, not an IWorkbook.
        return WorkbookService.getViewsForWorkbook_aroundBody304(((WorkbookService) state[0]), ((com.elverel.domain.content.workbooks.entity.Workbook) state[1]), (JoinPoint) state[2]);
    }
}
