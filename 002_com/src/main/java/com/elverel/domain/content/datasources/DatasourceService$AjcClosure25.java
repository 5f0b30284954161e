/*
 * Replays a captured call to getDatasourcesForProject_aroundBody24 when around advice proceeds,
 * restoring a user, an int and a raw List from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure25
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure25( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0], so proceed can supply a different instance; the List
        // in slot 3 is passed on as the same reference.
        return DatasourceService.getDatasourcesForProject_aroundBody24(
            (DatasourceService) coerced[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (List) state[ 3 ],
            (JoinPoint) state[ 4 ] );
    }
}
