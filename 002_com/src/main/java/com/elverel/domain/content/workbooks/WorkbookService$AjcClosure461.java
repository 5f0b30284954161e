/*
 * Bridges around advice to unsetPendingExtractEncryptionStateForWorkbook_aroundBody460. The
 * service comes from run's args[0], and the int argument, ExtractEncryptionState and join point
 * come from the captured state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure461 extends AroundClosure
{
    public
    WorkbookService$AjcClosure461( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // The body returns a primitive boolean, which Conversions.booleanObject boxes so it can
        // pass through the Object return, and the advice side unboxes it again.
        return
            Conversions.booleanObject(
                WorkbookService.unsetPendingExtractEncryptionStateForWorkbook_aroundBody460(
                    (WorkbookService) args[ 0 ], Conversions.intValue( state[ 1 ] ),
                    (ExtractEncryptionState) state[ 2 ], (JoinPoint) state[ 3 ]
                    )
                );
    }
}
