/*
 * Replays a captured call to findByProjectIdAndName_aroundBody22 when around advice proceeds,
 * using only the state array.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure23
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure23( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The slots hold the receiver, a boxed int, a string and the join point, in that order;
        // the coerced argument is ignored.
        return DatasourceService.findByProjectIdAndName_aroundBody22(
            (DatasourceService) state[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            (java.lang.String) state[ 2 ],
            (JoinPoint) state[ 3 ] );
    }
}
