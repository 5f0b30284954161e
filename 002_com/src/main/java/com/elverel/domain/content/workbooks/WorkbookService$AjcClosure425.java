/*
 * Bridges around advice to the extract encryption stats body. It takes the service from run's
 * args[0] and the int argument and join point from the captured state.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure425 extends AroundClosure
{
    public
    WorkbookService$AjcClosure425( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;

        // Slot 1 is unboxed to int with Conversions.intValue, and the body's result is returned
        // unchanged.
        return
            WorkbookService.getExtractEncryptionStats_aroundBody424(
                (WorkbookService) args[ 0 ], Conversions.intValue( state[ 1 ] ), (JoinPoint) state[ 2 ]
                );
    }
}
