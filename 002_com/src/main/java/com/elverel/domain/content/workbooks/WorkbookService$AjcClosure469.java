/*
 * Carries around advice into setWorkbookExtractCreationPending_aroundBody468, with the service
 * from run's args[0] and the int argument, boolean flag and join point from the captured state.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure469 extends AroundClosure
{
    public
    WorkbookService$AjcClosure469( final Object[] args )
    {
        super( args );
    }


    @Override public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Slot 1 is unboxed to int and slot 2 to boolean before the call.
        WorkbookService.setWorkbookExtractCreationPending_aroundBody468(
            (WorkbookService) args[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            Conversions.booleanValue( state[ 2 ] ),
            (JoinPoint) state[ 3 ] );

        // The body has no result, so run returns null.
        return null;
    }
}
