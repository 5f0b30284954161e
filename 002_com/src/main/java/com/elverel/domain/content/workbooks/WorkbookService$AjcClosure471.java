/*
 * Same setWorkbookExtractCreationPending path, with the service read from slot 0 of the captured
 * state and run's args left unread.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure471 extends AroundClosure
{
    public
    WorkbookService$AjcClosure471( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Slot 1 is unboxed to int and slot 2 to boolean, and slot 3 must hold the JoinPoint.
        WorkbookService.setWorkbookExtractCreationPending_aroundBody470(
            (WorkbookService) state[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            Conversions.booleanValue( state[ 2 ] ),
            (JoinPoint) state[ 3 ] );

        // The body has no result, so run returns null.
        return null;
    }
}
