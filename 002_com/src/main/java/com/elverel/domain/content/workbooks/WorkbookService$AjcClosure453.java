/*
 * Routes around advice into setPendingRekeyEncryptionStateForEncryptedWbExtracts_aroundBody452,
 * with the service from run's args[0] and the int argument and join point from the captured state.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure453 extends AroundClosure
{
    public
    WorkbookService$AjcClosure453( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Unlike the int-returning closures, this one returns the body's result without boxing.
        return
            WorkbookService.setPendingRekeyEncryptionStateForEncryptedWbExtracts_aroundBody452(
                (WorkbookService) args[ 0 ], Conversions.intValue( state[ 1 ] ), (JoinPoint) state[ 2 ]
                );
    }
}
