/*
 * Proceeds into unsetPendingExtractEncryptionStateOnSite_aroundBody456. The service comes from
 * run's args[0], and the int argument, ExtractEncryptionState and join point come from the
 * captured state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure457 extends AroundClosure
{
    public
    WorkbookService$AjcClosure457( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // The int result is boxed with Conversions.intObject since run returns Object, so a result
        // of 0 comes back as Integer 0, not null.
        return
            Conversions.intObject(
                WorkbookService.unsetPendingExtractEncryptionStateOnSite_aroundBody456(
                    (WorkbookService) args[ 0 ], Conversions.intValue( state[ 1 ] ),
                    (ExtractEncryptionState) state[ 2 ], (JoinPoint) state[ 3 ]
                    )
                );
    }
}
