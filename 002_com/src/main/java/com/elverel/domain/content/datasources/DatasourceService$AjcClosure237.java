/*
 * Replays a captured call to findByIds_aroundBody236 for around advice, taking all three arguments
 * from the stored state.
 */
package com.elverel.domain.content.datasources;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure237
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure237( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The state layout is receiver, Collection and join point; none of the slots needs
        // unboxing, so a cast is enough for each.
        return DatasourceService.findByIds_aroundBody236(
            (DatasourceService) state[ 0 ],
            (Collection) state[ 1 ],
            (JoinPoint) state[ 2 ] );
    }
}
