/*
 * Lets AspectJ around advice proceed into the getWorkbooksForIds body with a collection of ids.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure177 extends AroundClosure {
    public WorkbookService$AjcClosure177(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is taken from the run arguments; state supplies the user at 1, the
        // Collection at 2 and the join point at 3.
        return WorkbookService.getWorkbooksForIds_aroundBody176((WorkbookService) args[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
