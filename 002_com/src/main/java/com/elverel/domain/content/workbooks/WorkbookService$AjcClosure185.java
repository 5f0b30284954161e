/*
 * Lets AspectJ around advice proceed into the getWorkbookWithSystemUser body that takes a String.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure185 extends AroundClosure {
    public WorkbookService$AjcClosure185(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from the run argument array, while user, String and join point come
        // from state slots 1 to 3.
        return WorkbookService.getWorkbookWithSystemUser_aroundBody184((WorkbookService) args[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
