/*
 * Replays the advised getTotalNumberOfWorkbooksByOwnerIdWithRestrictions call from state and boxes
 * its int answer.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure361 extends AroundClosure {

    public WorkbookService$AjcClosure361(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Slot order follows the body's parameters: service, user, int owner id, two lists, date
        // and join point, with the lists cast as raw types.
        return Conversions.intObject(WorkbookService.getTotalNumberOfWorkbooksByOwnerIdWithRestrictions_aroundBody360((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (List) state[3], (List) state[4], (Date) state[5], (JoinPoint) state[6]));
    }
}
