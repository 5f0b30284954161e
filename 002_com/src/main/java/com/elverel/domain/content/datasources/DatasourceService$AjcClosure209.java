/*
 * Replays a captured call to findByParentWorkbookId_aroundBody208 when around advice proceeds,
 * using the state array that the constructor stored.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure209
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure209( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0], the user and the unboxed int from state slots 1 and
        // 2, and the join point from slot 3; a slot holding the wrong type throws
        // ClassCastException.
        return DatasourceService.findByParentWorkbookId_aroundBody208(
            (DatasourceService) coerced[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (JoinPoint) state[ 3 ] );
    }
}
