/*
 * Lets an around advice resume setWorkbookName_aroundBody52 on WorkbookService by unpacking the
 * stored arguments when run is called.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure53 extends AroundClosure {
    public WorkbookService$AjcClosure53(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Service, user, an int from slot two, a String and the JoinPoint are all read from the
        // stored state; the body has no result.
        WorkbookService.setWorkbookName_aroundBody52((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
