/*
 * Same disabled-encryption path, but the service is read from slot 0 of the captured state rather
 * than from run's args.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure451 extends AroundClosure
{
    public
    WorkbookService$AjcClosure451( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Boxing the int result lets it travel through the Object return, and the advice side must
        // unbox it to get the int back.
        return
            Conversions.intObject(
                WorkbookService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody450(
                    (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ), (JoinPoint) state[ 2 ]
                    )
                );
    }
}
