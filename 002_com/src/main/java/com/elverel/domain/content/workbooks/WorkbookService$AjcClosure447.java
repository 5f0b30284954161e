/*
 * Same lookup by extract encryption state, with every value, including the service in slot 0, read
 * from the captured state and run's args unused.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure447 extends AroundClosure
{
    public
    WorkbookService$AjcClosure447( final Object[] args )
    {
        super( args );
    }


    @Override public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Slot 1 is unboxed to int and slot 2 is cast to ExtractEncryptionState, so a wrong type
        // in slot 2 throws ClassCastException.
        return
            WorkbookService.findWorkbooksByExtractEncryptionState_aroundBody446(
                (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ), (ExtractEncryptionState) state[ 2 ],
                (JoinPoint) state[ 3 ] );
    }
}
