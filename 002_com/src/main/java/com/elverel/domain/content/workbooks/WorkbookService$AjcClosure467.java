/*
 * Same findSubsetOfWorkbooksWithPendingEncryptionState path, but the service comes from slot 0 of
 * the captured state, so run's args are not read.
 */
package com.elverel.domain.content.workbooks;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure467 extends AroundClosure
{
    public
    WorkbookService$AjcClosure467( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // State needs five entries (service, two ints, List and join point), and the body's result
        // is returned unchanged.
        return
            WorkbookService.findSubsetOfWorkbooksWithPendingEncryptionState_aroundBody466(
                (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ), Conversions.intValue( state[ 2 ] ),
                (List) state[ 3 ], (JoinPoint) state[ 4 ]
                );
    }
}
