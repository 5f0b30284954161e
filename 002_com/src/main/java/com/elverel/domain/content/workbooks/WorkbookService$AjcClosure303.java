/*
 * Captures a getViewsForWorkbook call on a Workbook entity for AspectJ around advice and returns
 * the body's result from run.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure303 extends AroundClosure {
    public WorkbookService$AjcClosure303(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is run's args[0]; the Workbook is the entity class and is named by its full
        // package.
        return WorkbookService.getViewsForWorkbook_aroundBody302(((WorkbookService) args[0]), ((com.elverel.domain.content.workbooks.entity.Workbook) state[1]), (JoinPoint) state[2]);
    }
}
