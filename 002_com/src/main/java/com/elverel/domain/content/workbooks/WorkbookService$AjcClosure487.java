/*
 * Replays a stored deleteSheetImagesByUser_aroundBody486 call on WorkbookService when an around
 * advice invokes run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure487 extends AroundClosure {
    public WorkbookService$AjcClosure487(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // The service is read from the array handed to run, while the user, the int and the
        // JoinPoint are read from the stored state at slots one to three.
        WorkbookService.deleteSheetImagesByUser_aroundBody486((WorkbookService) _aroundClosureArray[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
