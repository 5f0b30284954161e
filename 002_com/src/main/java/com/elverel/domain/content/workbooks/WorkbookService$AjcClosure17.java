/*
 * Lets AspectJ around advice proceed into the getWorkbookIdsByLuids body with a list of values.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure17 extends AroundClosure {
    public WorkbookService$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold a service, followed by the user, the List of values and the join
        // point, so the list sits at index 3.
        return WorkbookService.getWorkbookIdsByLuids_aroundBody16((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], (List) state[3], (JoinPoint) state[4]);
    }
}
