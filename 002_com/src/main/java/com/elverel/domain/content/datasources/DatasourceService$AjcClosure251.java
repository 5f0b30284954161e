/*
 * Replays a captured call to setDatasourceUpdatedAt_aroundBody250 when around advice proceeds,
 * passing a user, an int and a Date from the stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure251
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure251( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0]; the Date in slot 3 is the same object that was
        // captured, so any change made to it before proceed is seen by the body.
        DatasourceService.setDatasourceUpdatedAt_aroundBody250(
            (DatasourceService) coerced[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (Date) state[ 3 ],
            (JoinPoint) state[ 4 ] );
        // Run has to return an Object, so it returns null after the call.
        return null;
    }
}
