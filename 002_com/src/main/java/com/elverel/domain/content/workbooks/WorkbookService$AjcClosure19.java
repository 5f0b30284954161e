/*
 * Lets AspectJ around advice proceed into the getWorkbooksForIds body with a collection, from five
 * captured state slots.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure19 extends AroundClosure {
    public WorkbookService$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold a service; then come the user, the Collection and the join point
        // at index 4.
        return WorkbookService.getWorkbooksForIds_aroundBody18((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (JoinPoint) state[4]);
    }
}
