/*
 * Replays a captured call to findByIds_aroundBody234 when around advice proceeds.
 */
package com.elverel.domain.content.datasources;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure235
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure235( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0]; the raw Collection in slot 1 is passed on as the
        // same reference, and the join point comes from slot 2.
        return DatasourceService.findByIds_aroundBody234(
            (DatasourceService) coerced[ 0 ],
            (Collection) state[ 1 ],
            (JoinPoint) state[ 2 ] );
    }
}
