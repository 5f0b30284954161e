/*
 * Holds the captured state of a call to findByProjectIdAndName_aroundBody204: the constructor
 * stores the array, and run replays the call from it when around advice proceeds.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure205
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure205( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver is taken from coerced[0], so a target passed to proceed replaces state[0];
        // the user, int, string and join point stay as captured.
        return DatasourceService.findByProjectIdAndName_aroundBody204(
            (DatasourceService) coerced[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (java.lang.String) state[ 3 ],
            (JoinPoint) state[ 4 ] );
    }
}
