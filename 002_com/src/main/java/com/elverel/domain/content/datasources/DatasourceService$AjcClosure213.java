/*
 * Replays a captured call to findIdsByWorkbookIds_aroundBody212 for around advice, passing a raw
 * Collection taken from the stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure213
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure213( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0]; the Collection in slot 2 is cast without any check
        // of its element type and is passed on as the same object that was captured.
        return DatasourceService.findIdsByWorkbookIds_aroundBody212(
            (DatasourceService) coerced[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            (Collection) state[ 2 ],
            (JoinPoint) state[ 3 ] );
    }
}
