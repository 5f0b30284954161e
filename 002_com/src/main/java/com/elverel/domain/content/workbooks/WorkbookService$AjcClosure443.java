/*
 * Same unencrypted-extract lookup, but the service is taken from slot 0 of the captured state
 * instead of from run's args.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure443 extends AroundClosure
{
    public
    WorkbookService$AjcClosure443( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Slots 0 to 2 are read in order as service, int argument and join point, and the result
        // passes through unchanged.
        return
            WorkbookService.findWorkbooksWithUnencryptedExtracts_aroundBody442(
                (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ), (JoinPoint) state[ 2 ]
                );
    }
}
