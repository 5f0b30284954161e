/*
 * Lets around advice proceed into a getDataConnectionIdsForWorkbookIndexing body, replaying the
 * receiver, user, collection, two ints and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure395 extends AroundClosure {
    public WorkbookService$AjcClosure395(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Six state slots are read in call order, and slots 3 and 4 each need Conversions.intValue
        // because the state array holds them boxed.
        return WorkbookService.getDataConnectionIdsForWorkbookIndexing_aroundBody394((WorkbookService)state[0], (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
