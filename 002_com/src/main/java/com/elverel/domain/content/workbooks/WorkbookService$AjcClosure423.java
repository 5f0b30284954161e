/*
 * Proceeds into the extract task listing body with every value, the service included, taken from
 * the captured state. The args passed to run are not read.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public
class WorkbookService$AjcClosure423 extends AroundClosure
{
    public
    WorkbookService$AjcClosure423( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // The Integer stays boxed rather than unboxed, so a null in slot 2 reaches the body as
        // null. A wrong type in any slot throws ClassCastException.
        return
            WorkbookService.getExtractTasksForWorkbook_aroundBody422(
                (WorkbookService) state[ 0 ], (IAuthenticatedUser) state[ 1 ], (Integer) state[ 2 ],
                (FilterParams) state[ 3 ], (List) state[ 4 ], (PagingParams) state[ 5 ],
                (JoinPoint) state[  6 ]
                );
    }
}
