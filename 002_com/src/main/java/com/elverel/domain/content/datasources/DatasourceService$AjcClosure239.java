/*
 * Replays a captured call to getDatasourceEntityById_aroundBody238 for around advice, from the
 * stored state array.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure239
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure239( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // Slots 0 and 1 are both passed as DatasourceService; slot 2 stays a boxed Integer and is
        // not unboxed, so a null there reaches the body as null.
        return DatasourceService.getDatasourceEntityById_aroundBody238(
            (DatasourceService) state[ 0 ],
            (DatasourceService) state[ 1 ],
            (java.lang.Integer) state[ 2 ],
            (JoinPoint) state[ 3 ] );
    }
}
