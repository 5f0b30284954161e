/*
 * Same encryption-state lookup as its paired closure, but every value, the service included, comes
 * from the captured state, and run's args are not read.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure431 extends AroundClosure
{
    public
    WorkbookService$AjcClosure431( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Slot 2 is unboxed to int, so a stored Integer 12 reaches the body as 12, and the result
        // returns unchanged.
        return
            WorkbookService.getExtractEncryptionState_aroundBody430(
                (WorkbookService) state[ 0 ], (IAuthenticatedUser) state[ 1 ], Conversions.intValue( state[ 2 ] ),
                (JoinPoint) state[ 3 ]
                );
    }
}
