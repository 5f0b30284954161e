/*
 * Carries around advice into the body that reads an extract encryption state for a user. The
 * service comes from run's args[0], and the user, int argument and join point come from the
 * captured state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public
class WorkbookService$AjcClosure429 extends AroundClosure
{
    public
    WorkbookService$AjcClosure429( final Object[] args )
    {
        super( args );
    }


    @Override
    public Object
    run( final Object[] args )
    {
        final Object[] state = super.state;
        // Only slots 1 to 3 of state are read, and a state array shorter than four entries throws
        // ArrayIndexOutOfBoundsException.
        return
            WorkbookService.getExtractEncryptionState_aroundBody428(
                (WorkbookService) args[ 0 ], (IAuthenticatedUser) state[ 1 ], Conversions.intValue( state[ 2 ] ),
                (JoinPoint) state[ 3 ]
                );
    }
}
