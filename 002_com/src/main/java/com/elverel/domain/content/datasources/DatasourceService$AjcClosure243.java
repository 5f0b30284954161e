/*
 * Replays a captured call to deleteEmbeddedDatasources_aroundBody242 for around advice, drawing
 * the receiver, the int and the join point from state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure243
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure243( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        DatasourceService.deleteEmbeddedDatasources_aroundBody242(
            (DatasourceService) state[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            (JoinPoint) state[ 2 ] );
        // The body call passes no value on, so run returns null to whatever advice invoked
        // proceed.
        return null;
    }
}
