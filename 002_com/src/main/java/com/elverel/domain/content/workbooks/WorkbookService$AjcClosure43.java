/*
 * Routes around advice into the deleteView body, using the service from run's args[0] and the
 * user, int argument and join point from the captured state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure43 extends AroundClosure
{
    public
    WorkbookService$AjcClosure43( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;

        WorkbookService.deleteView_aroundBody42(
            (WorkbookService) args[ 0 ], (IAuthenticatedUser) state[ 1 ], Conversions.intValue( state[ 2 ] ),
            (JoinPoint) state[ 3 ] );
        // The body returns nothing, so run yields null to satisfy AroundClosure's Object return
        // type.
        return null;
    }
}
