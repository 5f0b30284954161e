/*
 * Proceeds into the extract task listing body for a workbook and passes the body's result through
 * unchanged. The service instance comes from run's args[0]. The user, Integer, filter, list,
 * paging and join point come from the state captured at construction.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public
class WorkbookService$AjcClosure421 extends AroundClosure
{
    public
    WorkbookService$AjcClosure421( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        // Slot 0 of state is skipped, and only slots 1 to 6 are read, so the array needs at least
        // seven entries or indexing throws ArrayIndexOutOfBoundsException.
        final Object[] state = super.state;
        return
            WorkbookService.getExtractTasksForWorkbook_aroundBody420(
                (WorkbookService) args[ 0 ], (IAuthenticatedUser) state[ 1 ], (Integer) state[ 2 ],
                (FilterParams) state[ 3 ], (List) state[ 4 ], (PagingParams) state[ 5 ],
                (JoinPoint) state[  6 ]
                );
    }
}
