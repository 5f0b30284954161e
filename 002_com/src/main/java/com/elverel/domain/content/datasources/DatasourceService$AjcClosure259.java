/*
 * Replays a captured call to getDatasourceByLuid_aroundBody258 when around advice proceeds, from
 * five stored state slots.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure259
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure259( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // Slots 0 and 1 are both cast to DatasourceService, and the user, the string and the join
        // point follow; coerced is not used.
        return DatasourceService.getDatasourceByLuid_aroundBody258(
            (DatasourceService) state[ 0 ],
            (DatasourceService) state[ 1 ],
            (IAuthenticatedUser) state[ 2 ],
            (java.lang.String) state[ 3 ],
            (JoinPoint) state[ 4 ] );
    }
}
