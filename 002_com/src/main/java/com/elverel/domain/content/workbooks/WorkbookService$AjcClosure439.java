/*
 * Same saveRepoExtractId path, but the service is read from slot 0 of the captured state, and
 * run's args are not consulted.
 */
package com.elverel.domain.content.workbooks;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public
class WorkbookService$AjcClosure439 extends AroundClosure
{
    public
    WorkbookService$AjcClosure439( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // The slots hold, in order, service, Integer, two Strings, Date, Long and join point, and
        // a reordered state array fails with ClassCastException.
        WorkbookService.saveRepoExtractId_aroundBody438(
            (WorkbookService) state[ 0 ],
            (Integer) state[ 1 ],
            (String) state[ 2 ],
            (String) state[ 3 ],
            (Date) state[ 4 ],
            (Long) state[ 5 ],
            (JoinPoint) state[ 6 ] );
        // Null is returned because the body has no result.
        return null;
    }
}
