/*
 * Variant of the enforced-encryption closure in which the service, the int argument and the join
 * point all come from the captured state, leaving run's args unread.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure435 extends AroundClosure
{
    public
    WorkbookService$AjcClosure435( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;

        // Boxing is needed because run returns Object, and the caller must unbox the Integer to
        // recover the body's int.
        return
            Conversions.intObject(
                WorkbookService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody434(
                    (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ), (JoinPoint) state[ 2 ]
                    )
                );
    }
}
