/*
 * Replays the advised workbook-count query for datasource ids, using only the values saved in
 * state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure337 extends AroundClosure {

    public WorkbookService$AjcClosure337(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Slot zero is the service, slot one the user, slot two the id collection and slot three
        // the join point.
        return WorkbookService.getWorkbookCountsForDatasourceIds_aroundBody336((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
