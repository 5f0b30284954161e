/*
 * Lets AspectJ around advice proceed into the getWorkbooksForIds body, replaying every value from
 * the closure's state array.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure179 extends AroundClosure {
    public WorkbookService$AjcClosure179(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Four slots are read in order: service, user, the Collection, then the join point, each
        // cast to the body's declared parameter type.
        return WorkbookService.getWorkbooksForIds_aroundBody178((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
