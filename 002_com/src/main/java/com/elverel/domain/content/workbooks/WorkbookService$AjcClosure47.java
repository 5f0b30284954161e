/*
 * Proceeds into setWorkbookDescription_aroundBody46, with the service from run's args[0] and the
 * user, int argument, String and join point from the captured state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure47 extends AroundClosure
{
    public
    WorkbookService$AjcClosure47( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;

        // Slots 1 to 4 are read in that order, and a wrong type in slot 1 or slot 3 fails the cast
        // with ClassCastException.
        WorkbookService.setWorkbookDescription_aroundBody46(
            (WorkbookService) args[ 0 ], (IAuthenticatedUser) state[ 1 ], Conversions.intValue( state[ 2 ] ),
            (String) state[ 3 ], (JoinPoint) state[ 4 ] );
        // Null is returned because the body has no result.
        return null;
    }
}
