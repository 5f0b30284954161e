/*
 * Same setPendingRekeyEncryptionStateForEncryptedWbExtracts path, with the service also read from
 * slot 0 of the captured state, so run's args are ignored.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure455 extends AroundClosure
{
    public
    WorkbookService$AjcClosure455( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Slot 1 is unboxed to int, and slot 2 must hold the JoinPoint or the cast throws
        // ClassCastException.
        return
            WorkbookService.setPendingRekeyEncryptionStateForEncryptedWbExtracts_aroundBody454(
                (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ), (JoinPoint) state[ 2 ]
                );
    }
}
