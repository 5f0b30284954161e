/*
 * Lets around advice proceed into an isEditWorkbookForDataserverOrWdcConnections body, which
 * examines a Workbook entity, and returns its answer as a boxed boolean.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure405 extends AroundClosure {
    public WorkbookService$AjcClosure405(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0]; state slot 1 is the Workbook entity and slot 2 is
        // the join point.
        return Conversions.booleanObject(WorkbookService.isEditWorkbookForDataserverOrWdcConnections_aroundBody404((WorkbookService)args[0], (com.elverel.domain.content.workbooks.entity.Workbook)state[1], (JoinPoint)state[2]));
    }
}
