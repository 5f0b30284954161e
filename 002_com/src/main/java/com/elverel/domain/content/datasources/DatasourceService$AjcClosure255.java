/*
 * Replays a captured call to getAllTdsLuids_aroundBody254 when around advice proceeds.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure255
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure255( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0], which lets proceed retarget the call; the int is
        // unboxed from slot 1 and the join point is read from slot 2.
        return DatasourceService.getAllTdsLuids_aroundBody254(
            (DatasourceService) coerced[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            (JoinPoint) state[ 2 ] );
    }
}
