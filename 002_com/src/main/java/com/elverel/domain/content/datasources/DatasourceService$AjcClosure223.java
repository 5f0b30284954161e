/*
 * Replays a captured call to findByRepositoryUrl_aroundBody222 when around advice proceeds.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure223
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure223( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0], which lets proceed supply another target; the string
        // from slot 1 and the int unboxed from slot 2 come before the join point.
        return DatasourceService.findByRepositoryUrl_aroundBody222(
            (DatasourceService) coerced[ 0 ],
            (java.lang.String) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (JoinPoint) state[ 3 ] );
    }
}
