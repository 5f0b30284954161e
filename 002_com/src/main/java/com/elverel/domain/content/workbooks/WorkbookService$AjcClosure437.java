/*
 * Proceeds into the saveRepoExtractId body, with the service from run's args[0] and the five
 * remaining arguments plus the join point from the captured state.
 */
package com.elverel.domain.content.workbooks;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public
class WorkbookService$AjcClosure437 extends AroundClosure
{
    public
    WorkbookService$AjcClosure437( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // The Integer and Long are passed boxed, so nulls in slots 1 and 5 reach the body as null
        // rather than failing an unboxing here.
        WorkbookService.saveRepoExtractId_aroundBody436(
            (WorkbookService) args[ 0 ],
            (Integer) state[ 1 ],
            (String) state[ 2 ],
            (String) state[ 3 ],
            (Date) state[ 4 ],
            (Long) state[ 5 ],
            (JoinPoint) state[ 6 ] );
        // The body has no result, so run returns null.
        return null;
    }
}
