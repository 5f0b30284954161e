/*
 * Proceeds into the lookup of workbooks by extract encryption state. The service comes from run's
 * args[0], and the int argument, ExtractEncryptionState and join point come from the captured
 * state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure445 extends AroundClosure
{
    public
    WorkbookService$AjcClosure445( final Object[] args )
    {
        super( args );
    }


    @Override public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // The ExtractEncryptionState is cast rather than converted, so a null slot 2 reaches the
        // body as null.
        return
            WorkbookService.findWorkbooksByExtractEncryptionState_aroundBody444(
                (WorkbookService) args[ 0 ], Conversions.intValue( state[ 1 ] ), (ExtractEncryptionState) state[ 2 ],
                (JoinPoint) state[ 3 ] );
    }
}
