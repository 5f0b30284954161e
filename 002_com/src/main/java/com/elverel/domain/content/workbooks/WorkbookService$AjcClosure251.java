/*
 * Resumes getViewsForWorkbook by forwarding two service references, a workbook entity and the join
 * point from state slots 0 to 3 to getViewsForWorkbook_aroundBody250, and returns its result
 * unchanged.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure251 extends AroundClosure {

    public WorkbookService$AjcClosure251(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Nothing from the args parameter is read, so every value comes from captured state.
        Object[] state = this.state;
        WorkbookService thisService = (WorkbookService) state[0];
        WorkbookService targetService = (WorkbookService) state[1];
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = (com.elverel.domain.content.workbooks.entity.Workbook) state[2];
        return WorkbookService.getViewsForWorkbook_aroundBody250(thisService, targetService, workbookEntity, (JoinPoint) state[3]);
    }
}
