/*
 * Replays a captured call to findByRepositoryUrl_aroundBody224 when around advice proceeds,
 * without reading the coerced array.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure225
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure225( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The slot order is receiver, string, boxed int and join point; Conversions.intValue turns
        // slot 2 back into the primitive that the body expects.
        return DatasourceService.findByRepositoryUrl_aroundBody224(
            (DatasourceService) state[ 0 ],
            (java.lang.String) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (JoinPoint) state[ 3 ] );
    }
}
