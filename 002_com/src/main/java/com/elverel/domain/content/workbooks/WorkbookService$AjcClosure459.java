/*
 * Same unsetPendingExtractEncryptionStateOnSite path, with the service taken from slot 0 of the
 * captured state instead of from run's args.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure459 extends AroundClosure
{
    public
    WorkbookService$AjcClosure459( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // State must hold four entries in the order service, int argument, ExtractEncryptionState
        // and join point, and the body's int is boxed on return.
        return
            Conversions.intObject(
                WorkbookService.unsetPendingExtractEncryptionStateOnSite_aroundBody458(
                    (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ),
                    (ExtractEncryptionState) state[ 2 ], (JoinPoint) state[ 3 ]
                    )
                );
    }
}
