/*
 * Resumes isEditWorkbookForDataserverOrWdcConnections by passing two services, a workbook entity
 * and the join point from state slots 0 to 3 to its body.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure249 extends AroundClosure {

    public WorkbookService$AjcClosure249(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body yields a primitive boolean, which Conversions.booleanObject boxes because run
        // must return Object.
        return Conversions.booleanObject(WorkbookService.isEditWorkbookForDataserverOrWdcConnections_aroundBody248((WorkbookService) state[0], (WorkbookService) state[1], (com.elverel.domain.content.workbooks.entity.Workbook) state[2], (JoinPoint) state[3]));
    }
}
