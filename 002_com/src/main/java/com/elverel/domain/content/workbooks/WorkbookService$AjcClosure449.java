/*
 * Carries around advice into setPendingExtractEncryptionStateForDisabledEncryption_aroundBody448,
 * with the service from run's args[0] and the int argument and join point from the captured state.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure449 extends AroundClosure
{
    public
    WorkbookService$AjcClosure449( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // The int result is boxed with Conversions.intObject because run must return an Object, so
        // 3 becomes Integer 3.
        return
            Conversions.intObject(
                WorkbookService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody448(
                    (WorkbookService) args[ 0 ], Conversions.intValue( state[ 1 ] ), (JoinPoint) state[ 2 ]
                    )
                );
    }
}
