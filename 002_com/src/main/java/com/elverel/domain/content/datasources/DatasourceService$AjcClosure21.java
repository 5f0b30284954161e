/*
 * Replays a captured call to findByProjectIdAndName_aroundBody20 for around advice; its state
 * array holds the receiver, an int, a string and the join point, in that order.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure21
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure21( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // Only the receiver is read from coerced, so proceed can redirect the call to another
        // instance.
        return DatasourceService.findByProjectIdAndName_aroundBody20(
            (DatasourceService) coerced[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            (java.lang.String) state[ 2 ],
            (JoinPoint) state[ 3 ] );
    }
}
