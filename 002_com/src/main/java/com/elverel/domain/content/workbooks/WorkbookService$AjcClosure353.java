/*
 * Replays the advised getNumberOfUniqueOwnerIds call and boxes the int it returns for the advice
 * chain.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure353 extends AroundClosure {

    public WorkbookService$AjcClosure353(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // State slot zero holds the target service, slot one the user and slot two the join point.
        return Conversions.intObject(WorkbookService.getNumberOfUniqueOwnerIds_aroundBody352((WorkbookService) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
