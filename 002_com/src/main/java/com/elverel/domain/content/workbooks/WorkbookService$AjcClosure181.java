/*
 * Lets AspectJ around advice proceed into the getWorkbookByLuid body with a String key.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure181 extends AroundClosure {
    public WorkbookService$AjcClosure181(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is read from the run arguments; state gives the user, the String and the
        // join point.
        return WorkbookService.getWorkbookByLuid_aroundBody180((WorkbookService) args[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
