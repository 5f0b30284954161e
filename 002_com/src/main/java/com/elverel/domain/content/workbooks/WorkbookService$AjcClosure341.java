/*
 * Replays the advised getExistingWorkbookIds call for a user and a collection, reading all values
 * from captured state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure341 extends AroundClosure {

    public WorkbookService$AjcClosure341(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The collection is cast as a raw type, so its element type is not checked at this point.
        return WorkbookService.getExistingWorkbookIds_aroundBody340((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
