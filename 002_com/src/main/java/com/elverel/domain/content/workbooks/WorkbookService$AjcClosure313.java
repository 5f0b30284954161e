/*
 * Holds the saved arguments of an AspectJ around-advised call that lists workbook ids owned by
 * given user ids for indexing, and replays that call when the advice proceeds.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure313 extends AroundClosure {

    public WorkbookService$AjcClosure313(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Both int parameters are held boxed in state slots three and four and are unboxed before
        // the call; slot five is the join point.
        return WorkbookService.getWorkbookIdsOwnedByUserIdsForIndexing_aroundBody312((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
