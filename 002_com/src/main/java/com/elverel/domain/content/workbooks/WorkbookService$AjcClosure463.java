/*
 * Same unsetPendingExtractEncryptionStateForWorkbook path, with the service read from slot 0 of
 * the captured state and run's args left unread.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure463 extends AroundClosure
{
    public
    WorkbookService$AjcClosure463( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // The boolean result is boxed for the Object return type, so a false from the body comes
        // back as a Boolean holding false.
        return
            Conversions.booleanObject(
                WorkbookService.unsetPendingExtractEncryptionStateForWorkbook_aroundBody462(
                    (WorkbookService) state[ 0 ], Conversions.intValue( state[ 1 ] ),
                    (ExtractEncryptionState) state[ 2 ], (JoinPoint) state[ 3 ]
                    )
                );
    }
}
