/*
 * Replays a captured call to deleteEmbeddedDatasources_aroundBody240 when around advice proceeds.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure241
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure241( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0]; the int is unboxed from slot 1 and the join point is
        // read from slot 2.
        DatasourceService.deleteEmbeddedDatasources_aroundBody240(
            (DatasourceService) coerced[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            (JoinPoint) state[ 2 ] );
        // Run must return an Object, so it hands null back to the advice once the call completes.
        return null;
    }
}
