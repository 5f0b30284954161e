/*
 * Lets around advice proceed into getAutoRefreshExtractTasksCountForWorkbook_aroundBody418 using
 * the service, user, int argument and join point from the captured state. It boxes the int result,
 * because run must return an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure419 extends AroundClosure
{
    public
    WorkbookService$AjcClosure419( final Object[] args )
    {
        // The array is kept as AroundClosure's state, which run later reads by index.
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        // Slot 0 supplies the service here, so the args handed to run are never read.
        final Object[] state = super.state;
        return
            Conversions.intObject(
                WorkbookService.getAutoRefreshExtractTasksCountForWorkbook_aroundBody418(
                    (WorkbookService) state[ 0 ], (IAuthenticatedUser) state[ 1 ], Conversions.intValue( state[ 2 ] ),
                    (JoinPoint) state[ 3 ]
                )
            );
    }
}
