/*
 * Proceeds into findSubsetOfWorkbooksWithPendingEncryptionState_aroundBody464, with the service
 * from run's args[0] and two int arguments, a List and the join point from the captured state.
 */
package com.elverel.domain.content.workbooks;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure465 extends AroundClosure
{
    public
    WorkbookService$AjcClosure465( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Slots 1 and 2 are each unboxed to int, while slot 3 is cast to a raw List, so its
        // element type is not checked here.
        return
            WorkbookService.findSubsetOfWorkbooksWithPendingEncryptionState_aroundBody464(
                (WorkbookService) args[ 0 ], Conversions.intValue( state[ 1 ] ), Conversions.intValue( state[ 2 ] ),
                (List) state[ 3 ], (JoinPoint) state[ 4 ]
                );
    }
}
