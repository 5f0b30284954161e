/*
 * Replays the advised getConnectedWorkbookOwnersCount call with all values from state and boxes
 * its int answer.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure349 extends AroundClosure {

    public WorkbookService$AjcClosure349(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Unlike the closures that take an Integer, slot two here is unboxed to a primitive int.
        return Conversions.intObject(WorkbookService.getConnectedWorkbookOwnersCount_aroundBody348((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
