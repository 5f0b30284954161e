/*
 * Resumes setDisplayTabs through the _aroundBody254 body, reading the receiving service from state
 * slot 0 instead of the proceed arguments, so advice cannot redirect the call here.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure255 extends AroundClosure {

    public WorkbookService$AjcClosure255(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // The id is cast to Integer without unboxing and may arrive as null, while slot 3 is
        // unboxed to a primitive boolean. run returns null because the body is void.
        Integer id = (Integer) state[2];
        boolean displayTabs = Conversions.booleanValue(state[3]);
        WorkbookService target = service;
        WorkbookService.setDisplayTabs_aroundBody254(target, user, id, displayTabs, (JoinPoint) state[4]);
        return null;
    }
}
