/*
 * Same extract encryption stats path, except that the service is read from slot 0 of the captured
 * state and run's args are unused.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure427 extends AroundClosure
{
    public
    WorkbookService$AjcClosure427( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;

        // Slot 1 is unboxed for the int parameter, and the body's object result passes through
        // with no conversion.
        return
            WorkbookService.getExtractEncryptionStats_aroundBody426(
                (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ), (JoinPoint) state[ 2 ]
                );
    }
}
