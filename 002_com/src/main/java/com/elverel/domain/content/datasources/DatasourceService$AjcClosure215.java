/*
 * Replays a captured call to findIdsByWorkbookIds_aroundBody214 when around advice proceeds,
 * drawing every argument from the state array.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure215
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure215( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The slot order is receiver, user, Collection and join point; reordering the stored array
        // would misroute arguments or raise ClassCastException.
        return DatasourceService.findIdsByWorkbookIds_aroundBody214(
            (DatasourceService) state[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            (Collection) state[ 2 ],
            (JoinPoint) state[ 3 ] );
    }
}
