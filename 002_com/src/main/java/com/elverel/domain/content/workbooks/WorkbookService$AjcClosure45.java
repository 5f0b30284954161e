/*
 * Variant of the deleteView closure in which the service, user, int argument and join point all
 * come from the captured state, leaving run's args unread.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure45 extends AroundClosure
{
    public
    WorkbookService$AjcClosure45( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;

        WorkbookService.deleteView_aroundBody44(
            (WorkbookService) state[ 0 ], (IAuthenticatedUser) state[ 1 ], Conversions.intValue( state[ 2 ] ),
            (JoinPoint) state[ 3 ] );
        // deleteView has no result, so run returns null.
        return null;
    }
}
