/*
 * Replays a captured call to findByParentWorkbookId_aroundBody210 when around advice proceeds,
 * reading all four arguments from the stored state array.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure211
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure211( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The coerced parameter is not used here: the receiver, user, unboxed int and join point
        // all come from state slots 0 to 3.
        return DatasourceService.findByParentWorkbookId_aroundBody210(
            (DatasourceService) state[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (JoinPoint) state[ 3 ] );
    }
}
